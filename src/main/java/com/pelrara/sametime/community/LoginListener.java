package com.pelrara.sametime.community;

/**
 * Implement a LoginListener to be told when the session logs in and out.
 */
public interface LoginListener {

    /**
     * Called when the session has logged in.
     */
    public void loggedIn(LoginEvent event);

    /**
     * Called when the session has logged out or a login failed.
     */
    public void loggedOut(LoginEvent event);
}
