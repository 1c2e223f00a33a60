package com.pelrara.sametime.communityevents;

/**
 *Interface methods are called when the client is notified
 *that a user has logged in or out of the server.
 */
public interface UserLoginListener
{
    /**
     * Login and logout share UserLoginEvent; the callback that is called tells which one happened.
     */
    public abstract void userLoggedIn(UserLoginEvent userloginevent);
    public abstract void userLoggedOut(UserLoginEvent userloginevent);
}
