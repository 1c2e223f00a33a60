package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 * This listener interface receives conferencing events.
 * A class that is interested in processing conferencing events<p>
 *  
 * implements this interface,
 * and the object created with that class is registered with the 
 * Conference Service, using the service's method <code>ConfService.addConfListener()</code>.
 * When a conferencing event occurs, that object's appropriate method is invoked.<p>
 * 
 * Conferencing events include the follwoing: 
 *  A user has been invited to a conference,
 *  A user declined an invitation,
 *  A user created new conference,
 *  A user or a client application joined to the conference,
 *  Either a user or a client application left the conference,
 *  A new text message or data was received into the conference, etc.
 * <P>
 * The class who wants to process conferencing events
 * implements this interface (or extends an object which implements this interface) and  
 * and it creates an object of that class.
 * That object needs to be registered to the conference service in order to
 * receive events. To register the object, 
 * method <code>ConfService.addConfListener()</code>
 * is used.
 * <P>

 * When a conferencing event occurs, object's appropriate method in this interface is invoked.<p>
 *
 * All the methods in the <code>ConfListener</code> interface take parameters as conference ID that
 * identifies the conference.
 *
 *
 */
public interface ConfListener
{
    /**
	* Indicates if remote conferencing service is unavailable.
	*
	*/
	abstract void serviceUnavailable();
    
    /**
    * Event generated as a result of  inviting a user to a conference.
    * @see ConfService#inviteToConference
    * @see ConfService#autoInviteToConference
    * @see ConfService#declineInvitation
    * @param confId identifier of conference that the user was invited to.
    * @param confInfo detailed information regarding the specified conference.
    * @param inviter the user instance of the user that requested the conference invitation.
    * @param encType the security level of conference's data.
    * @param secure whether the data of this conversation should be secured
    * @param textMessage a textual accompanying message.
    *
    */
    abstract void invitedToConference(  Integer confId, ConfInfo confInfo, STUserInstance inviter, EncLevel encType, boolean secure, String textMessage);
   
    /**
    * Indicates that the specified conference was denied.
    * @see ConfService#inviteToConference
    * @see ConfService#autoInviteToConference
    * @param confId  the conference ID
    * @param reason	 the reason as to why the conference was denied.(see STConstants.CONF_REASON_...)
    *
    * @see  STConstants Conference Reason Codes
    */	
    abstract void conferenceDenied( Integer confId, int reason);

    /**
    * Indicates that the specified user declined an invitation for a specified conference.
    * @see ConfService#inviteToConference
    * @see ConfService#autoInviteToConference
    * @param confId  the conference ID
    * @param inviter user that declined the invitation.
    * @param reason  whether the user actively declined the invitation, or logged-off, denied
    * @see  STConstants Conference Reason Codes
    */	
    abstract void invitationDeclined( Integer confId, STUserInstance inviter, int reason);
    
    /**
    * Indicates that the specified user entered a conference already in progress.
    * @see ConfService#joinToConference
    * @param confId  the conference ID
    * @param user     user that entered the conference
    *
    */	
    abstract void userEntered(Integer confId, STUserInstance user);
    
    /**
     * Indicates that a new conference was created successfully.
     * @see ConfService#createConference
     * @param confId  the conference ID
     * @param confInfo information regarding the new conference.
     * @param encLevel the encryption level of the conference.
     * @param users the users in the conference.
     *
     */	
    abstract void conferenceCreated(Integer confId, ConfInfo confInfo, EncLevel encLevel,  STUserInstance [] users);
    
    /**
    * Indicates that an already open conference was intruded.
    * @see ConfService#createConference
    * @param confId  the conference ID
    * @param user the intruding user.
    * @param oldEncLevel the previous encryption level.
    *
    */	
    abstract void conferenceIntruded(Integer confId, STUserInstance user, short oldEncLevel);

    /**
    * Indicates that a conference was terminated.<p> This event 
    * is received automatically and is not required to be acted upon.
    * @see ConfService#destroyConference
    * @param confId  the conference ID
    * @param reason  the reason code (see STConstants.CONF_REASON)
    *
    * @see  STConstants#CONF_REASON
    */	
    abstract void conferenceDestroyed( Integer confId, int reason);

    /**
    * Indicates that a textual message was received for a specified conference.
    * @see ConfService#sendText
    * @param confId  conference ID
    * @param slID login id of user that delivered the message
    * @param text    the text message that was received.
    */	
    abstract void textReceived( Integer confId, boolean random, STLoginId slID, String text);
    
    /**
    * Indicates that data was received for a specified conference.
    * @param confId  conference ID
    * @param slID login id of user that deliverd the data
    * @param dataType data type 
    * @param dataSubtype subtype of the data
    * @param data data bytes
    *
    * @see ConfService#sendData
    */	
    abstract void dataReceived( Integer confId, boolean random, STLoginId slID, int dataType, int dataSubtype, byte[] data);

    /**
    * Indicates that a user or a client application has left the conference.
    * @param confId  conference ID
    * @param slID login id of user that left the conference.
    *
    */	
    abstract void userLeft( Integer confId, STLoginId slID);

    /**
    * Indicates that the conferencing service is once again available.
    */
    abstract void serviceAvailable();
    
}
