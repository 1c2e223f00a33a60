package com.pelrara.sametime.buddylist;

/**
 * A listener interface, implemented by an application object to receive
 * buddy-list events from a <CODE>BLComp</CODE> object.
 * To receive buddy-list events, register the listener with
 * <CODE>BLComp.addBLServiceListener()</CODE>
 * When the event occurs, the listener's routine is called.<BR>
 * @see BLComp#addBLServiceListener
 * @see BLEvent
 * @see BLService
 */

public interface BLServiceListener
{


    /**
     * blSetSucceeded
     *
     * @param e BLEvent
     */

    public void blSetSucceeded(BLEvent e);


    /**
     * blUpdated
     *
     * @param e BLEvent
     */

    public void blUpdated(BLEvent e);


    /**
     * blRetrieveSucceeded
     *
     * @param e BLEvent
     */

    public void blRetrieveSucceeded(BLEvent e);


    /**
     * blSetFailed
     *
     * @param e BLEvent
     */

    public void blSetFailed(BLEvent e);


    /**
     * blRetrieveFailed
     *
     * @param e BLEvent
     */

    public void blRetrieveFailed(BLEvent e);


    /**
     * blOverflowed
     *
     * @param e BLEvent
     */

    public void blOverflowed(BLEvent e);


    /**
     * serviceAvailable
     *
     * @param e BLEvent
     */

    public void serviceAvailable(BLEvent e);


    /**
     * serviceUnavailable
     *
     * @param e BLEvent
     */

    public void serviceUnavailable(BLEvent e);
}
