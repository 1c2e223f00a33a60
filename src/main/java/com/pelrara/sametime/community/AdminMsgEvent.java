package com.pelrara.sametime.community;

/**
 * AdminMsgEvent objects are delivered to AdminMsgListener objects. Id 1 sends a message to the
 * administrator; id 0x80000001 is a message received from the administrator.
 */
public class AdminMsgEvent extends STBaseEvent {

    private String m_msgText;

    AdminMsgEvent(Object source, int id, String msgText) {
        super(source, id);
        m_msgText = msgText;
    }

    /**
     * Gets the text of the message.
     */
    public String getMsgText() {
        return m_msgText;
    }
}
