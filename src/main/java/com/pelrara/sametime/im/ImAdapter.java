package com.pelrara.sametime.im;

/**
 * Empty implementations of every ImListener callback, so a subclass overrides only the events it
 * handles.
 */
public abstract class ImAdapter implements ImListener {

    /**
     * Called when an Im failed to open.
     */
    public void openImFailed(ImEvent event) {
    }

    /**
     * Called when an Im has been opened.
     */
    public void imOpened(ImEvent event) {
    }

    /**
     * Called when an Im has been closed.
     */
    public void imClosed(ImEvent event) {
    }

    /**
     *  Called when a text message arrives.
     */
    public void textReceived(ImEvent event) {
    }

    /**
     * Called when a data message arrives.
     */
    public void dataReceived(ImEvent event) {
    }
}
