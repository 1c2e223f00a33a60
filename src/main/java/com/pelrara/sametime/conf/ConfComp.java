package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Conference component. Sends conference requests as ConfEvents and
 * dispatches incoming conference events to the registered ConfListeners.
 */

public final class ConfComp extends STComp implements ConfService {
	/**
	 * Listeners are called in the order they were added. Vector accepts the same listener twice,
	 * and it is then called twice; removeConfListener removes only the first copy.
	 */
	private Vector m_ConfListeners = new Vector();
	private ConfImpl m_impl = null;

	/**
	 * Same request as inviteToConference, sharing its request id; the only difference is that the
	 * auto-invite flag is true here and false there.
	 */
	public void autoInviteToConference(Integer confId,
			STId idInviter, String invitationText, STLoginId userId,
			String userName) {
		sendEvent(new ConfEvent(this, ConfEvent.INVITE_TO_CONFERENCE, confId,
				idInviter, invitationText, userId, userName, true));
	}

	/**
	 * Start method is called after loading the ConfComp.
	 */
	public void start() {
		Debug.println(this + " Started");
	}

	/**
	 * Stop method is called before unloading the ConfComp.
	 */
	public void stop() {
		Debug.println(this + " Stopped");
	}

	public void userLeft(Integer confId, STLoginId userId) {
		// Every dispatch method walks this Vector in order with no catch, so a listener that
		// throws stops delivery to the listeners after it.
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.userLeft(confId, userId);
		}
	}

	public void serviceAvailable() {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.serviceAvailable();
		}
	}

	public void inviteToConference(Integer confId, STId idInviter,
			String invitationText, STLoginId userId, String userName) {
		sendEvent(new ConfEvent(this, ConfEvent.INVITE_TO_CONFERENCE, confId,
				idInviter, invitationText, userId, userName, false));
	}

	public void invitedToConference(Integer confId, ConfInfo info,
			STUserInstance userInfo, EncLevel encLevel, boolean autoInvite,
			String invitationText) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.invitedToConference(confId, info, userInfo, encLevel, autoInvite,
					invitationText);
		}
	}

	public void serviceUnavailable() {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.serviceUnavailable();
		}
	}

	public void conferenceDenied(Integer confId, int reason) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.conferenceDenied(confId, reason);
		}
	}

	public void invitationDeclined(Integer confId,
			STUserInstance declinedUser, int code) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.invitationDeclined(confId, declinedUser, code);
		}
	}

	public void userEntered(Integer confId, STUserInstance invitedUser) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.userEntered(confId, invitedUser);
		}
	}

	public void conferenceCreated(Integer confId, ConfInfo info,
			EncLevel encLevel, STUserInstance[] participationList) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.conferenceCreated(confId, info, encLevel, participationList);
		}
	}

	public void conferenceIntruded(Integer confId, STUserInstance kicker,
			short kickedStatus) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.conferenceIntruded(confId, kicker, kickedStatus);
		}
	}

	public void destroyConference(Integer confId) {
		// The event carries a fixed value of 0 beside the conference id.
		sendEvent(new ConfEvent(this, ConfEvent.DESTROY_CONFERENCE, confId, 0));
	}

	public void sendData(Integer confId, boolean encData, int dataType,
			int dataSubType, byte data[]) {
		// The data array goes into the event as given, without a copy, so changing it after the
		// call can change what is sent.
		sendEvent(new ConfEvent(this, ConfEvent.SEND_DATA, confId, encData, dataType, dataSubType, data));
        }

	public void removeConfListener(ConfListener listener) {
		m_ConfListeners.removeElement(listener);
	}

	public void joinToConference(Integer confId) {
		sendEvent(new ConfEvent(this, ConfEvent.JOIN_TO_CONFERENCE, confId));
	}

	public void declineInvitation(Integer confId, int code) {
		sendEvent(new ConfEvent(this, ConfEvent.DECLINE_INVITATION, confId, code));
	}

	public void addConfListener(ConfListener listener) {
		m_ConfListeners.addElement(listener);
	}

	/**
	 * processSTEvent passes ConfEvents to processConfEvent; any other
	 * event is handed to STComp.processSTEvent.
	 */

	public void processSTEvent(STEvent e) {
		// Only ConfEvents are handled here; every other event goes to STComp.processSTEvent.
		if (e instanceof ConfEvent) {
			processConfEvent((ConfEvent) e);
		} else
			super.processSTEvent(e);
	}

	/**
    *processConfEvent dispatches a ConfEvent to the registered
    * conference listeners according to its id and marks handled
    * events as consumed.
	 */
	protected void processConfEvent(ConfEvent cevent) {
		// Incoming ids are matched exactly. Each handled id is passed on to all listeners first
		// and only then marked consumed.
		switch (cevent.getId()) {
		case ConfEvent.TEXT_RECEIVED:
			textReceived(cevent.getConfId(), cevent.getEncrypted(),
					cevent.getLoginId(), cevent.getText());
			// Consumed is set only after every listener has returned; if a listener throws, the
			// event stays unconsumed.
			cevent.setConsumed(true);
			break;

		case ConfEvent.USER_ENTERED:
			userEntered(cevent.getConfId(), cevent.getUserInfo());
			cevent.setConsumed(true);
			break;

		case ConfEvent.USER_LEFT:
			userLeft(cevent.getConfId(), cevent.getLoginId());
			cevent.setConsumed(true);
			break;

		case ConfEvent.CONFERENCE_DENIED:
			conferenceDenied(cevent.getConfId(), cevent.getReason());
			cevent.setConsumed(true);
			break;

		case ConfEvent.CONFERENCE_CREATED:
			conferenceCreated(cevent.getConfId(), cevent.getConfInfo(),
					cevent.getEncLevel(), cevent.getParticipants());
			cevent.setConsumed(true);
			break;

		case ConfEvent.DATA_RECEIVED:
			dataReceived(cevent.getConfId(), cevent.getEncrypted(),
					cevent.getLoginId(), cevent.getDataType(),
					cevent.getDataSubType(), cevent.getData());
			cevent.setConsumed(true);
			break;

		case ConfEvent.CONFERENCE_DESTROYED:
			conferenceDestroyed(cevent.getConfId(), cevent.getReason());
			cevent.setConsumed(true);
			break;

		case ConfEvent.CONFERENCE_INTRUDED:
			// Here getUserInfo supplies the kicker and getIntrudeCode the kicked status.
			conferenceIntruded(cevent.getConfId(), cevent.getUserInfo(),
					cevent.getIntrudeCode());
			cevent.setConsumed(true);
			break;

		case ConfEvent.INVITATION_DECLINED:
			// Here getUserInfo supplies the user who declined and getReason is passed on as the
			// decline code.
			invitationDeclined(cevent.getConfId(), cevent.getUserInfo(),
					cevent.getReason());
			cevent.setConsumed(true);
			break;

		case ConfEvent.INVITED_TO_CONFERENCE:
			invitedToConference(cevent.getConfId(), cevent.getConfInfo(),
					cevent.getUserInfo(), cevent.getEncLevel(),
					cevent.getAuto(), cevent.getInvitation());
			cevent.setConsumed(true);
			break;

		case ConfEvent.SERVICE_AVAILABLE:
			serviceAvailable();
			cevent.setConsumed(true);
			break;

		case ConfEvent.SERVICE_UNAVAILABLE:
			serviceUnavailable();
			cevent.setConsumed(true);
			break;

		// An unrecognized id is neither passed to listeners nor marked consumed.
		default:
			break;
		}

	}

	public void conferenceDestroyed(Integer confId, int reason) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.conferenceDestroyed(confId, reason);
		}
	}

	public void textReceived(Integer confId, boolean encrypted,
			STLoginId fromUser, String text) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.textReceived(confId, encrypted, fromUser, text);
		}
	}

	public void dataReceived(Integer confId, boolean encrypted,
			STLoginId fromUser, int dataType, int dataSubType, byte[] data) {
		Enumeration e = m_ConfListeners.elements();
		while (e.hasMoreElements()) {
			ConfListener l = (ConfListener) e.nextElement();
			l.dataReceived(confId, encrypted, fromUser, dataType, dataSubType, data);
		}
	}

	/**
	* <P>
	* Sends text to the conference.
	* <p>
	*
	* @param	confId		is the id associated with this conference.
	* @param	encText		is whether the text should be sent encrypted.
	* @param	text		is the text to send.
	*/
	public void sendText(Integer confId, boolean encText,
			String text) {
		sendEvent(new ConfEvent(this, ConfEvent.SEND_TEXT, confId, encText,
				text));
	}

	/**
	* <P>
	* Creates and sends the Create Conference event. A unique confId is created.
	*
	* @return Integer confId  		is the id associated with this conference.
	* @param info      		is the ConfInfo object containing the conference data.
	* @param encLevel   	is the encryption level of the conference.
	*/
    
	public Integer createConference(ConfInfo info, EncLevel encLevel) {
		// The id is made here before the request is sent, so the caller already holds it and can
		// match later events carrying this confId, such as conferenceCreated or conferenceDenied.
		Integer confId = STCompPart.getUniqueId();
		sendEvent(new ConfEvent(this, ConfEvent.CREATE_CONFERENCE, confId, info,
				encLevel));
		return confId;
	}

   /**
    * <P>
    * Constructs a ConfComp object.
    * <P>
    *
    * @param session  		is the interface to manage session activity.
    *
    */
	public ConfComp(STSession session) throws DuplicateObjectException {
		// ConfImpl is built before registerComponent, so registration is the last step; if a
		// DuplicateObjectException is thrown, the constructor ends without completing.
		super("com.pelrara.sametime.conf.ConfComp", session);

		/***********************	Create a ConfImpl object.*************/
		m_impl = new ConfImpl(session);

		/***********************	Register this component with the session.*************/
		session.registerComponent(getName(), this);
	}

}
