package com.pelrara.sametime.announcement;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STObject;

/**
 * The Sametime Announcement Service.
 */
public interface AnnouncementService extends STCompApi
{    
	/**
	* Version name for this component.
	*/
	String COMP_VERSION   = "1.0.0";
    
    /**
     * Sametime Announcement Service
     */
    String COMP_NAME = "com.pelrara.sametime.announcement.AnnouncementComp";
    
    /**
    * Adds an AnnouncementListener to this announcement object.
    * Once added, the listener will receive notification when
    * an announcement is received.
    * <p>
    * @param l AnnouncementListener to add
    */
    void addAnnouncementListener(AnnouncementListener l);

    /**
    * Sends an announcement message to the specified recipients.
    */
    void sendAnnouncement(STObject[] recipients, boolean isRespAllowed, String msgInfo);    

    /**
    * Removes an AnnouncementListener from this announcement component.
    * <p>
    * @param l AnnouncementListener to remove
    */
    void removeAnnouncementListener(AnnouncementListener l);
}
