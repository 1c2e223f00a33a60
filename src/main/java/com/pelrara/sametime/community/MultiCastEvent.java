package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;

/**
 * MultiCastEvent objects are delivered to MultiCastListener objects. Id 1 sends a message to a
 * list of recipients; id 0x80000001 is a message received from a sender.
 */
public class MultiCastEvent extends STBaseEvent {

    private STObject[] m_recipients;

    private STUser m_sender;

    private short m_type;

    private byte[] m_data;

    MultiCastEvent(Object source, int id, STObject[] recipients, short type, byte[] data) {
        super(source, id);
        m_recipients = recipients;
        m_type = type;
        m_data = data;
    }

    MultiCastEvent(Object source, int id, STUser sender, short type, byte[] data) {
        super(source, id);
        m_sender = sender;
        m_type = type;
        m_data = data;
    }

    /**
     * Gets the recipients of a sent message.
     */
    public STObject[] getRecipients() {
        return m_recipients;
    }

    /**
     * Gets the sender of a received message.
     */
    public STUser getSender() {
        return m_sender;
    }

    /**
     * Gets the message type.
     */
    public short getType() {
        return m_type;
    }

    /**
     * Gets the message data.
     */
    public byte[] getData() {
        return m_data;
    }
}
