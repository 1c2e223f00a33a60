package com.pelrara.sametime.buddylist;

/**
 * Empty implementations of every BLServiceListener callback. A subclass overrides only the events
 * it needs, and all others are ignored.
 */
public class BLServiceAdapter implements BLServiceListener
{


    /**
     * Indicates that the set buddy list was successful. The source of the event
     * is the <code>BLService</code> reference.
     */

    public void blSetSucceeded(BLEvent e)
    {

    }


    /**
     *  Indicates that the buddy list was updated.
     *
     *  @param e <code>BLEvent</code> object.
     */

    public void blUpdated(BLEvent e)
    {

    }


    /**
     * Indicates that the retrieve buddy list was successful. The source of the
     * event is the <code>BLService</code> reference.
     *
     * @see BL
     */

    public void blRetrieveSucceeded(BLEvent e)
    {

    }


    /**
     * Indicates that the set buddy list operation failed. The source of the
     * event is the <code>BLService</code> reference.
     */

    public void blSetFailed(BLEvent e)
    {

    }


    /**
     * Indicates that the retrieve buddy list operation has failed. The source
     * of the event is the <code>BLService</code> reference.
     */

    public void blRetrieveFailed(BLEvent e)
    {

    }


    /**
     * Indicates that the buddy list overflows the maximum buddy list data size.
     */

    public void blOverflowed(BLEvent e)
    {

    }


    /**
     * Informs the service is available.
     * The source of the event is the <code>BLService</code> reference.
     */

    public void serviceAvailable(BLEvent e)
    {

    }


    /**
     * Indicates that the service is unavailable. The source of the event is
     * the <code>BLService</code> reference.
     */

    public void serviceUnavailable(BLEvent e)
    {

    }
}
