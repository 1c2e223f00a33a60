package com.pelrara.sametime.communityevents;

/**
 * Both callbacks receive the same event type; the method that is called gives the direction,
 * online or offline.
 */
public interface UserOnlineListener {
    /**
     * Called when user goes online.
     */
    public abstract void userOnline(UserOnlineEvent event);
    /**
     * Called when user goes offline.
     */
    public abstract void userOffline(UserOnlineEvent event);
}
