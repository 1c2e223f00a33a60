package com.pelrara.sametime.community;

/**
 * Implement a ChannelListener and add it to a Channel to be told when the channel opens, closes or fails to open and when messages arrive on it.
 */
public interface ChannelListener {

    /**
     * Called when the channel has been opened.
     */
    public void channelOpened(ChannelEvent event);

    /**
     * Called when an open channel has been closed.
     */
    public void channelClosed(ChannelEvent event);

    /**
     * Called when the channel could not be opened.
     */
    public void channelOpenFailed(ChannelEvent event);

    /**
     * Called when a message arrives on the channel.
     */
    public void channelMsgReceived(ChannelEvent event);
}
