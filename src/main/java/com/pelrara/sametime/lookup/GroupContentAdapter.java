package com.pelrara.sametime.lookup;

  /**
   * Abstract adapter for the group content callbacks.
   * Derive a class from this adapter and override the desired methods.
   * @see GroupContentListener
   */
public abstract class GroupContentAdapter implements GroupContentListener {

  public void groupContentQueried(GroupContentEvent e) {};

  public void queryGroupContentFailed(GroupContentEvent e) {};
}
