package com.pelrara.sametime.communityevents;

/**
 * Told when the stored data of a user of the community changes.
 */
public interface UserStorageListener
{
    public abstract void userStorageChanged(UserStorageEvent event);
}
