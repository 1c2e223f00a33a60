package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.util.Debug;

/**
 * MyPrivacyEvent objects are dispatched to MyPrivacyListeners objects. <br>
 * This event comes in two flavors:
 * <ul>
 * <li>PRIVACY_LIST_CHANGED this event are sent by the server to inform you
 * about the newly set PrivacyList is applied.
 * <li>PRIVACY_DENIED this event are sent in response to setPrivacy(STPrivacyList) if there is not enough privilige
 * </ul>
 */
public class MyPrivacyEvent extends STBaseEvent {

    /**
     * Internal event type. Do not use
     */
    final static int SET_PRIVACY_LIST = 1;

    /**
     * This event is sent by the server to inform you about the newly set
     * PrivacyList is applied
     */
    public final static int PRIVACY_LIST_CHANGED = (-2147483647);

    /**
     * This event is sent by the server to inform you that your request to change
     * the privacy list failed due to insufficient privilige
     */
    public final static int PRIVACY_DENIED = (-2147483646);

    /**
     * The failure reason, used only in PRIVACY_DENIED event
     */
    private Integer m_reason;

    /**
     * The privacy list, used in SET_PRIVACY_LIST and PRIVACY_LIST_CHANGED events
     */
    private STPrivacyList m_privacyList;

    /**
     * Constructor for PRIVACY_DENIED event
     */

    MyPrivacyEvent(Object obj, int id, Integer r) {
        super(obj, id);
        // Only the denied event takes a reason. m_privacyList stays null, so getPrivacyList
        // returns null for it.
        Debug.stAssert(id == PRIVACY_DENIED);
        this.m_reason = r;
    }

    /**
     * Constructor for SET_PRIVACY_LIST and PRIVACY_LIST_CHANGED events
     */

    MyPrivacyEvent(Object obj, int id, STPrivacyList p) {
        super(obj, id);
        // Accepts the outgoing request id 1 as well as the incoming change. m_reason stays null
        // for both.
        Debug.stAssert(id == SET_PRIVACY_LIST || id == PRIVACY_LIST_CHANGED);
        this.m_privacyList = p;
    }

    /**
     * In case the setPrivacy(STPrivacyList) was failed due to insufficient
     * privileges, this contains the reason of the failure.
     * 
     * @return returns the failure reason.
     */
    public Integer getReason() {
        // Null unless this is a PRIVACY_DENIED event.
        return m_reason;
    }

    /**
     * Gets the newly set privacy list if this is a PRIVACY_LIST_CHANGED event.
     * 
     * @return returns the new privacy list
     */
    public STPrivacyList getPrivacyList() {
        // Null for a PRIVACY_DENIED event. For SET_PRIVACY_LIST it holds the list passed to
        // setPrivacy.
        return m_privacyList;
    }

}
