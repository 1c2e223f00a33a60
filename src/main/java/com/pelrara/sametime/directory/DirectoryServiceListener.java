/*
 * Callbacks for the outcome of an all-directories query and for the directory service becoming
 * available or unavailable.
 */
package com.pelrara.sametime.directory;

public interface DirectoryServiceListener
{
    public abstract void allDirectoriesQueryFailed(DirectoryEvent directoryEvent);

    public abstract void allDirectoriesQueried(DirectoryEvent directoryEvent);

    public abstract void serviceAvailable(DirectoryEvent directoryEvent);

    public abstract void serviceUnavailable(DirectoryEvent directoryEvent);
}
