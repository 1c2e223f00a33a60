package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 * Component API to enable GUI features and functionality related to community services
 */
public interface CommUI extends STCompApi {

  /**
   * Current version information.
   */
  public static final String COMP_VERSION = "2.0.0";

  /**
   * Name to use when attempting to retrieve this component from a Session.
   */
  public static final String COMP_NAME = "com.pelrara.sametime.commui.CommUIComp";

  /**
   * Add a listener for resolve events.
   *
   * @param listener The listener to be notified about resolve events
   */
  public void addCommUIListener(CommUIListener listener);

  /**
   * Set a specific user interface factory to create Components for this API
   *
   * @param factory The user interface factory to use
   */
  public void setFactory(CommUIFactory factory);

  /**
   * Remove a listener for resolve events.
   *
   * @param listener The listener to notify about resolve events
   */
  public void removeCommUIListener(CommUIListener listener);

  /**
   * Resolve a name and show the resolve dialog when necessary
   *
   * @param name Name to resolve
   */
  public void resolve(String name);

  /**
   * Resolve a name and show the resolve dialog when necessary
   *
   * @param name Name to resolve
   * @param searchEmail Boolean to resolve the name as an Email address.
   * @param userAttrs Whether to pass user attributes back with the STUser resolve event objects.
   * @see Resolver
   */
  public void resolve(String name, boolean searchEmail, boolean userAttrs);
}
