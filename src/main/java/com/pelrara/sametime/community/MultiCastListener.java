package com.pelrara.sametime.community;

/**
 * Implement a MultiCastListener to receive multicast messages.
 */
public interface MultiCastListener {

    /**
     * Called when a multicast message arrives.
     */
    public void multiCastReceived(MultiCastEvent event);
}
