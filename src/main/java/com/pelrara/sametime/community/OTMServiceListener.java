package com.pelrara.sametime.community;

/**
 * Implement an OTMServiceListener to receive one-time messages.
 */
public interface OTMServiceListener {

    /**
     * Called when a one-time message arrives.
     */
    public void otmRecieved(OTMEvent event);

    /**
     * Called when a one-time message you sent was denied.
     */
    public void sendOTMDenied(OTMEvent event);
}
