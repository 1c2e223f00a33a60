package com.pelrara.sametime.community;

/**
 * This adapter class provides empty implementations of the methods
 * in the <b>ChannelListener</b> interface. A ChannelListener
 * can override any subset of the methods to handle pertinent events.
 * @see ChannelEvent
 * @see ChannelListener 
 */
public abstract class ChannelAdapter implements ChannelListener {
    
    /**
     * Method called when a channel is opened.
     * @param e A ChannelEvent with the details of the opened channel.
     */
    public void channelOpened(ChannelEvent e) {}
    
    /**
     * Method called when a channel is closed.
     * @param e A ChannelEvent with the details of the closed channel.
     */
    public void channelClosed(ChannelEvent e) {}
    
    /**
     * Method called when you fail to open a channel for some reason.
     * @param e A ChannelEvent with the details of the closed channel.
     */
    public void channelOpenFailed(ChannelEvent e) {}
    
    /**
     * Method called to get messages from the channel.
     * @param e A ChannelEvent with the messages we received from the channel.
     */
    public void channelMsgReceived(ChannelEvent e) {}

}
