package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STUserStatus;

/**
 * MyStatusEvent objects are delivered to MyStatusListener objects. Id 1 asks to change my status;
 * id 0x80000001 tells the status was changed.
 */
public class MyStatusEvent extends STBaseEvent {

    private STUserStatus m_status;

    MyStatusEvent(Object source, int id, STUserStatus status) {
        super(source, id);
        m_status = status;
    }

    /**
     * Gets the status.
     */
    public STUserStatus getStatus() {
        return m_status;
    }
}
