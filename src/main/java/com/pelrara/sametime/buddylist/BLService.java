package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 * getBuddyList and setBuddyList are asynchronous and answer through BLServiceListener. The two
 * conversion methods return directly, and stringToBuddyList may return null.
 */
public interface BLService extends STCompApi
{
    // should match the name passed to the STComp constructor.
    public static final String COMP_NAME = "com.pelrara.sametime.buddylist.BLComp";

    public static final String COMP_VERSION = "2.1.1";


    /**
     * Adds an <code>BLServiceListener</code> to this
     * component.
     *
     * @param l The <code>BLServiceListener</code> to be added.
     */

    void addBLServiceListener(BLServiceListener l);


    /**
     * Removes an <code>BLServiceListener</code> from this
     * component.
     *
     * @param l The <code>BLServiceListener</code> to be removed.
     */

    void removeBLServiceListener(BLServiceListener l);


    /**
     * Query the system for the 'My Buddy List' and returns the answer as a
     * <code>BL</code> object to the registered listeners.
     *
     * @see BLService#setBuddyList
     */

    void getBuddyList();


    /**
     * Sets the 'My Buddy List' of the current logged in user.
     *
     * @param buddyList The <code>BL</code> the buddy list to set.
     *
     * @see BL
     * @see BLService#getBuddyList
     */

    void setBuddyList(BL buddyList);


    /**
     * Converts a <code>BL</code> object to a string.
     *
     * @param buddyList The <code>BL</code> object to convert.
     * @return The string version of the <code>BL</code> object.
     */

    String buddyListToString(BL buddyList);


    /**
     * Converts a string to a <code>BL</code> object.
     *
     * @param buddyList The string representation of an 'My
     * Buddy List'.
     * @return The <code>BL</code> object.
     */

    BL stringToBuddyList(String buddyList);
}
