package com.pelrara.sametime.communityevents;

/**
 * Told when a user of the community changes its privacy list.
 */
public interface UserPrivacyListener
{
    public abstract void userPrivacyListChanged(UserPrivacyEvent event);
}
