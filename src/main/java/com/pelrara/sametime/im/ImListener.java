package com.pelrara.sametime.im;

/**
 *  A listener which handles events from an Instant Messaging Session.
 */
public interface ImListener {
    
    /**
     * Called upon the failure to open an IM session.
     */
    public void openImFailed(ImEvent event);

    /**
     * Called as soon as the associated IM has been opened.
     */
    public void imOpened(ImEvent event);

    /**
     * Called as soon as the associated IM has been closed.
     */
    public void imClosed(ImEvent event);

    /**
     * Called when a string message has come in
     */
    public void textReceived(ImEvent event);

    /**
     * Called when data has come through
     */
    public void dataReceived(ImEvent event);
}
