package com.pelrara.sametime.communityevents;

/**
 * Told when a user of the community changes its status.
 */
public interface UserStatusListener
{
    public abstract void userStatusChanged(UserStatusEvent event);
}
