package com.pelrara.sametime.community;

/**
 * Implement a MyPrivacyListener and add it to the Login to be told of changes to your privacy list.
 */
public interface MyPrivacyListener {

    /**
     * Called when your privacy list has changed.
     */
    public void myPrivacyChanged(MyPrivacyEvent event);

    /**
     * Called when a change to your privacy list was denied.
     */
    public void changeMyPrivacyDenied(MyPrivacyEvent event);
}
