package com.pelrara.sametime.community;

/**
 * Implement a ChannelServiceListener to receive the channels that remote parties create towards you.
 */
public interface ChannelServiceListener {

    /**
     * Called when a channel has been received. Accept, pend or close the channel from <code>event.getChannel()</code>; a channel left untouched is closed.
     */
    public void channelReceived(ChannelEvent event);
}
