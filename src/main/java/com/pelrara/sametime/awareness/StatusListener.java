package com.pelrara.sametime.awareness;

/**
 * Implement a StatusListener and add it to a WatchList to hear the status of the watched users.
 */
public interface StatusListener
{
    /** The status of one or more watched users changed. */
    public void userStatusChanged(StatusEvent event);

    /** The content of a watched group was cleared. */
    public void groupCleared(StatusEvent event);
}
