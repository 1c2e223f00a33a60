package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 *<P>An adapter class for receiving conference events.
 *The methods in this class are empty. This class
 *exists as convenience for creating listener objects.
 *<P>Extend this class to create a listener object
 *to receive events. Override the methods
 *needed to process events.
 */

public class ConfAdapter implements ConfListener {

    /**
     * Every callback in this class has an empty body, so a subclass overrides only the events it
     * cares about; any event it does not override is dropped without notice. The constructor takes
     * no arguments and keeps no state, so one instance can be registered with several services.
     */
    public ConfAdapter() {
    }

    /**
     *Called when the Conference service becomes available.
     */
    public void serviceAvailable() {}

    /**
     *Called to inform the recipient that a user has been invited to join a conference.
     *
     *<br>confId is the id associated with the conference
     *<br>info is the conference information
     *<br>userInfo is the inviting user's STUserInstance
     *<br>encLevel is the encryption level of the conference
     *<br>autoInvite is whether the user is being auto invited to the conference
     *<br>invitation is the invitation text from the inviter
     */
    public void invitedToConference(Integer confId,
                                    ConfInfo info,
                                    STUserInstance userInfo,
                                    EncLevel encLevel,
                                    boolean autoInvite,
                                    String invitation) {}

    /**
     *Called when the Conference service becomes unavailable.
     */
    public void serviceUnavailable() {}

    /**
     *Called to inform the recipient that a request involving
     *the conference could not be performed.
     *<br>confId is the id associated with the conference
     *<br>reason is the reason the request was denied
     */
    public void conferenceDenied(Integer confId, int reason) {}

    /**
     *Called to inform the recipient that an invitation
     *to join a conference has been declined.
     *<br>confId is the id associated with the conference
     *<br>declinedUser is the STUserInstance of the user that declined
     *<br>declineCode is the decline code
     */
    public void invitationDeclined(Integer confId, STUserInstance declinedUser, int declineCode) {}

    /**
     *Called when a new user joins the conference.
     *<br>confId is the id associated with the conference
     *<br>invitedUser is the STUserInstance of the user who just joined the conference
     */
    public void userEntered(Integer confId, STUserInstance invitedUser) {}

    /**
     *Called when a conference has been created.
     *<br>confId is the id associated with the conference
     *<br>info is the conference information
     *<br>encLevel is the encryption level of the conference
     *<br>participationList is the list of STUserInstances of the participants
     */
    public void conferenceCreated(Integer confId, ConfInfo info, EncLevel encLevel, STUserInstance[] participationList) {}

    /**
     *Called when the recipient is being evicted from the conference.
     *<br>confId is the id associated with the conference
     *<br>kicker is the intruding user's STUserInstance
     *<br>kickedStatus is the intrusion code
     */
    public void conferenceIntruded(Integer confId, STUserInstance kicker, short kickedStatus) {}

    /**
     *Called whenever the conference is destroyed for any reason.
     *<br>confId is the id associated with the conference
     *<br>reason is the reason that the conference was destroyed
     */
    public void conferenceDestroyed(Integer confId, int reason) {}

    /**
     *Called for conference text received.
     *<br>confId is the id associated with the conference
     *<br>encrypted is whether the text was sent encrypted
     *<br>fromUser is the STLoginId of the user who sent the text
     *<br>text is the text sent to this conference
     */
    public void textReceived(Integer confId, boolean encrypted, STLoginId fromUser, String text) {}

    /**
     *Called when a user leaves the conference.
     *<br>confId is the id associated with the conference
     *<br>userId is the STLoginId of the user who just left the conference
     */
    public void userLeft(Integer confId, STLoginId userId) {}

    /**
     *Called when data is sent by a user in the conference.
     *<br>confId is the id associated with the conference
     *<br>encrypted is whether the data was sent encrypted
     *<br>fromUser is the STLoginId of the user who sent the data
     *<br>dataType is the type of the data
     *<br>dataSubType is the subtype of the data
     *<br>data is a byte array of the raw data received
     */
    public void dataReceived(Integer confId, boolean encrypted, STLoginId fromUser, int dataType, int dataSubType, byte[] data) {
    }
}
