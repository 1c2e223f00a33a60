package com.pelrara.sametime.community;

/**
 * Empty implementations of the LoginListener callbacks, so a subclass overrides only the events it
 * handles.
 */
public abstract class LoginAdapter implements LoginListener {

    /**
     * Called when the session has logged in.
     */
    public void loggedIn(LoginEvent event) {
    }

    /**
     * Called when the session has logged out or a login failed.
     */
    public void loggedOut(LoginEvent event) {
    }
}
