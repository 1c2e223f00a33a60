package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 *<P>
 *The CommunityEventsService interface defines the services needed to interact 
 *with a Lotus Instant Messaging server. 
 *<p>
 *A CommunityEventService component provides access to this functionality. 
 *Through the STSession interface, the user can request that this
 *CommunityEventsService component be loaded.
 *</P>
 */

public interface CommunityEventsService extends STCompApi
{
    /**
     * COMP_NAME is the fully qualified class name of the implementing component, and COMP_VERSION
     * is its version string; both are constants every implementation shares.
     */
    public final static String COMP_VERSION = "1.0.0";
    public final static String COMP_NAME = "com.pelrara.sametime.communityevents.CommunityEventsComp";
    /**
     * Each add method registers one listener for one event family, and the matching remove method
     * takes that same listener back out.
     */
    public void addSALoginListener(SALoginListener listener);
    public void addCommunityEventsServiceListener(CommunityEventsServiceListener listener);
    public void addServiceAvailableListener(ServiceAvailableListener listener);
    public void addUserLoginListener(UserLoginListener listener);
    public void addUserLoginFailedListener(UserLoginFailedListener listener);
    public void addUserStatusListener(UserStatusListener listener);
    public void addUserStorageListener(UserStorageListener listener);
    public void addUserPrivacyListener(UserPrivacyListener listener);
    public void addUserOnlineListener(UserOnlineListener listener);
    public void removeCommunityEventsServiceListener(CommunityEventsServiceListener listener);
    public void removeSALoginListener(SALoginListener listener);
    public void removeServiceAvailableListener(ServiceAvailableListener listener);
    public void removeUserLoginListener(UserLoginListener listener);
    /**
     * Removes a listener registered with addUserLoginFailedListener.
     */
    public void removeLoginFailedListener(UserLoginFailedListener listener);
    public void removeUserStatusListener(UserStatusListener listener);
    public void removeUserStorageListener(UserStorageListener listener);
    public void removeUserPrivacyListener(UserPrivacyListener listener);
    public void removeUserOnlineListener(UserOnlineListener listener);
}
