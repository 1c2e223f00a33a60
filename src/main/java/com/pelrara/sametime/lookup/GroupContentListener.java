package com.pelrara.sametime.lookup;

import java.util.EventListener;

  /**
   * Event callback for the GroupContentGetter.
   * Register a listener with the getter to get the members of the groups it queries.
   * @see GroupContentGetter
   */
public interface GroupContentListener extends EventListener {

  /**
     * Called when the content of a group has arrived.
     * @param e Event that holds the group and its members.
     */
  public void groupContentQueried(GroupContentEvent e);
  /**
     * Called when the content of a group could not be queried.
     * @param e Event that holds the reason.
     */
  public void queryGroupContentFailed(GroupContentEvent e);
}
