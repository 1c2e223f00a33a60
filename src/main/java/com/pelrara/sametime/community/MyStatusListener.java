package com.pelrara.sametime.community;

/**
 * Implement a MyStatusListener and add it to the Login to be told of changes to your status.
 */
public interface MyStatusListener {

    /**
     * Called when your status has changed.
     */
    public void myStatusChanged(MyStatusEvent event);
}
