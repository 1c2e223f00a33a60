package com.pelrara.sametime.communityevents;

/**
 *Interface methods are called when a user logs in or out
 *using the Lotus Instant Messaging Same Anywhere login
 *manager.
 */
public interface SALoginListener
{
    /**
     * Login and logout share one event type; only the callback that is called tells them apart.
     */
    public abstract void saLoggedIn(SALoginEvent saloginevent);
    public abstract void saLoggedOut(SALoginEvent saloginevent);
}
