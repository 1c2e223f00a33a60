package com.pelrara.sametime.communityevents;

/**
 * Told when a login to the community fails.
 */
public interface UserLoginFailedListener
{
    public abstract void userLoginFailed(UserLoginFailedEvent event);
}
