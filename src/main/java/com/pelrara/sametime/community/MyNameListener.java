package com.pelrara.sametime.community;

/**
 * Implement a MyNameListener and add it to the Login to be told of changes to your user name.
 */
public interface MyNameListener {

    /**
     * Called when your user name has changed.
     */
    public void myNameChanged(MyNameEvent event);

    /**
     * Called when a change to your user name was denied.
     */
    public void changeMyNameDenied(MyNameEvent event);
}
