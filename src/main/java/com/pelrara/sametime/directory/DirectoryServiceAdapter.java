/*
 * Implements every DirectoryServiceListener callback as an empty method, so a subclass overrides
 * only the callbacks it needs.
 */
package com.pelrara.sametime.directory;

public abstract class DirectoryServiceAdapter
    implements DirectoryServiceListener
{

    public void allDirectoriesQueryFailed(DirectoryEvent directoryEvent)
    {
    }

    public void allDirectoriesQueried(DirectoryEvent directoryEvent)
    {
    }

    public void serviceAvailable(DirectoryEvent directoryEvent)
    {
    }

    public void serviceUnavailable(DirectoryEvent directoryEvent)
    {
    }
}
