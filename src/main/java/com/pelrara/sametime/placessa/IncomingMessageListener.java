package com.pelrara.sametime.placessa;

/**
 * Receives the text and data sent to a place member.
 */
public interface IncomingMessageListener
{
    void textReceived(MessageEvent event);

    void dataReceived(MessageEvent event);
}
