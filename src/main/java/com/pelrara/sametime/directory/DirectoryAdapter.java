/*
 * Gives every DirectoryListener callback an empty body, so a subclass overrides only the events it
 * needs; Directory.dispatchEvent picks one callback per registered listener from the event id.
 */
package com.pelrara.sametime.directory;

/**
 * Abstract, so it must be subclassed before being passed to addDirectoryListener.
 */
public abstract class DirectoryAdapter implements DirectoryListener{
	
  /* (non-Javadoc)
   * @see com.pelrara.sametime.directory.DirectoryListener#directoryOpenFailed(com.pelrara.sametime.directory.DirectoryEvent)
   */
  public void directoryOpenFailed(DirectoryEvent event) {}

  /* (non-Javadoc)
   * @see com.pelrara.sametime.directory.DirectoryListener#entriesQueried(com.pelrara.sametime.directory.DirectoryEvent)
   */
  public void entriesQueried(DirectoryEvent event) {}

  /* (non-Javadoc)
   * @see com.pelrara.sametime.directory.DirectoryListener#directoryOpened(com.pelrara.sametime.directory.DirectoryEvent)
   */
  public void directoryOpened(DirectoryEvent event) {}

  /* (non-Javadoc)
   * @see com.pelrara.sametime.directory.DirectoryListener#entriesQueryFailed(com.pelrara.sametime.directory.DirectoryEvent)
   */
  public void entriesQueryFailed(DirectoryEvent event) {}

}
