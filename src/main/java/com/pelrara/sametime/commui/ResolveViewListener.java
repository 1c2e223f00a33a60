package com.pelrara.sametime.commui;

import java.util.EventListener;

/**
 * Listener for the names that a resolve view (ResolvePanel, ResolveFrame, AddDialog) resolves.
 * @see ResolveViewEvent
 */
public interface ResolveViewListener extends EventListener {

  /**
   * Called when a name was resolved or a user was picked.
   * @param event holds the name and the user.
   */
  public void resolved(ResolveViewEvent event);

  /**
   * Called when a name could not be resolved.
   * @param event holds the name and the reason.
   */
  public void resolveFailed(ResolveViewEvent event);
}
