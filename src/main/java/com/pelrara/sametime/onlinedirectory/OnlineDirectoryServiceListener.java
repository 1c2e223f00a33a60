package com.pelrara.sametime.onlinedirectory;

/**
 * Told when the online directory service becomes available or unavailable.
 */
public interface OnlineDirectoryServiceListener
{
    public abstract void serviceAvailable(OnlineDirectoryServiceEvent event);

    public abstract void serviceUnavailable(OnlineDirectoryServiceEvent event);
}
