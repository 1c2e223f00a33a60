package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * Carries a BL or a reason code, depending on the constructor. The field that is not set stays
 * null or 0.
 */
public class BLEvent extends STEvent
{
    /////////////////////////////////////////////////
    //      constants
    /////////////////////////////////////////////////

    // These event types are internal requests for the buddy list service.

    static final int BL_GET = 10;

    /**
     * The request ids are package-private and kept apart from the notification ids 101 to 108.
     */
    static final int BL_SET = 11;


    /**
     *  The service became unavailable.
     */

    public static final int BL_SERVICE_UNAVAILABLE = 101;


    /**
     *  The service became available.
     */

    public static final int BL_SERVICE_AVAILABLE = 102;


    /**
     *  The buddy list was retrieved.
     */

    public static final int BL_RETRIEVED = 103;


    /**
     *  Retrieving the buddy list failed.
     */

    public static final int BL_FAILED_RETRIEVED = 104;


    /**
     *  The buddy list was stored.
     */

    public static final int BL_SET_SUCCEEDED = 105;


    /**
     *  Storing the buddy list failed.
     */

    public static final int BL_SET_FAILED = 106;


    /**
     *  The buddy list was updated.
     */

    public static final int BL_UPDATED = 107;


    /////////////////////////////////////////////////
    //      instance data
    /////////////////////////////////////////////////

    private BL m_bl;
    /**
     * Set only by the reason constructor. For BL_FAILED_RETRIEVED it holds the storage request
     * result.
     */
    private int m_reasonCode;


    /**
     *  The buddy list exceeded the maximum data size.
     */

    public static final int BL_OVERFLOWED = 108;


    /**
     *  Constructs an event carrying a reason code.
     *
     *  @param source The event source.
     *  @param id The event type.
     *  @param reason The reason code.
     */

    public BLEvent(Object source, int id, int reason)
    {
        super(source, id);

        m_reasonCode = reason;
    }

    /**
     * The list may be null, because readBuddyList returns null when no group was read.
     */
    public BLEvent(Object source, int id, BL buddy)
    {
        super(source, id);

        m_bl = buddy;
    }


    public BLEvent(Object source, int id)
    {
        super(source, id);
    }


    /**
     *  Returns the reason code.
     */

    public int getReason() { return m_reasonCode; }

    /**
     *  Returns the Buddy List
     *
     *  return BL buddy list
     */

    public BL getBL() { return m_bl; }
}
