package com.pelrara.sametime.im;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;

/**
 * Instant Messaging Service definition, implemented by the ImComp.
 */
public interface InstantMessagingService extends STCompApi {

    /**
     * The name of the component used in COMP_API request
     * for this component.
     */
    public static final String COMP_NAME = "com.pelrara.sametime.im.ImComp";

    /**
     * Revision number of this API/Service spec
     */
    public static final String COMP_VERSION = "2.0.0";

    /**
     * Adds a listener for instant message service events.
     *
     * @param listener the listener to handle instant message service events
     */
    public void addImServiceListener(ImServiceListener listener);

    /**
     * Creates a regular IM
     *
     * @param receiver the partner with whom you want to chat.
     * @param encLevel the encryption level of the communication.
     * @param imType the type of the IM
     * @return the instant messaging object.
     */
    public Im createIm(STUser receiver, EncLevel encLevel, int imType);

    /**
     * Creates an IM to the given user or user instance.
     *
     * @param receiver either a user or user instance
     * @param encLevel the encryption level of this IM
     * @param imType the type of the IM
     * @param openOnUserId opens up the <tt>Im</tt> using the login ID
     *                     of the receiver when it is a user instance
     *                     that has one.
     * @return an <tt>Im</tt> object given the parameters to this method
     */
    public Im createIm(STUser receiver, EncLevel encLevel, int imType,
                       boolean openOnUserId);

    /**
     * Unregister an IM type so it is no longer received.
     *
     * @param imType the type to remove from the ImComps list
     */
    public int unregisterImType(int imType);

    /**
     * Register the IM type that you choose to receive.
     *
     * @param imType the type to attempt to register to the ImComp
     */
    public int registerImType(int imType);

    /**
     * Remove a listener from this instance
     *
     * @param listener a listener of the type <tt>ImServiceListener</tt>
     */
    public void removeImServiceListener(ImServiceListener listener);
}
