package com.pelrara.sametime.placessa;

/**
 * Told of the text and data a place member sends.
 */
public interface OutgoingMessageListener
{
    void textSent(MessageEvent event);

    void dataSent(MessageEvent event);
}
