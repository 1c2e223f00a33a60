package com.pelrara.sametime.commui;

import java.util.EventListener;

/**
 * Listener for the results of CommUI.resolve: a unique match or a failure.
 * @see CommUI#addCommUIListener
 */
public interface CommUIListener extends EventListener {

  /**
   * Called when a name was resolved to one user.
   * @param event holds the name and the user it resolved to.
   */
  public void resolved(CommUIEvent event);

  /**
   * Called when a name could not be resolved.
   * @param event holds the name and the reason.
   */
  public void resolveFailed(CommUIEvent event);
}
