package com.pelrara.sametime.community;

/**
 * Implement a MultiChannelEventListener to receive messages sent on several channels at once. While one is registered, such messages no longer reach the channels.
 */
public interface MultiChannelEventListener {

    /**
     * Called when a message sent on several channels arrives.
     */
    public void multiChannelMsgReceived(ChannelEvent event);
}
