/*
 * Callbacks for directory open and entry-query outcomes, each given the DirectoryEvent that
 * carries the result.
 */
package com.pelrara.sametime.directory;

public interface DirectoryListener
{
    public abstract void directoryOpenFailed(DirectoryEvent directoryevent);

    public abstract void entriesQueried(DirectoryEvent directoryevent);

    public abstract void directoryOpened(DirectoryEvent directoryevent);

    public abstract void entriesQueryFailed(DirectoryEvent directoryevent);
}
