/*
 * Invites users to a place's meeting once the place publishes its meeting-id attribute.
 * attributeChanged reads the id, closes the place if asked, then sends the invitation through an
 * Inviter over Post. A recipient whose client lacks the Post type instead gets a share-type IM
 * that carries one data message with the meeting details, after which the IM is closed. Declines
 * and IM failures are reported through the chat factory's error display. When the dialog is shown,
 * its Send button also calls invite with the edited title, message and invitees.
 */
package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.chatui.ChatConstants;
import com.pelrara.sametime.chatui.ChatFactory;
import com.pelrara.sametime.chatui.ChatUIComp;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.places.Place;
import com.pelrara.sametime.places.PlaceAdapter;
import com.pelrara.sametime.places.PlaceMemberEvent;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class MeetingInviter extends PlaceAdapter implements InviterListener, ImListener, InviteDialogListener  {
	/**
	 * Stays -1 until the meeting-id attribute arrives; while it is -1, the IM fallback for older
	 * clients is refused.
	 */
	int m_meetingId = -1;
	MeetingInfo m_meetingInfo; 
	boolean m_autoInvite;
	Inviter m_inviter;
	Place m_place;
	STUserInstance m_myInfo;
	boolean m_leavePlace;

	private STSession m_session;
	InstantMessagingService m_imService;

	STUser[] m_invitees;
	String m_inviteText;

	ChatFactory m_factory;

	public MeetingInviter(MeetingInfo mi, Place place, String inviteMsg, STUser[] userList, boolean showDialog, boolean autoInvite, boolean leavePlace, STSession session) {
		m_session = session;
		m_meetingInfo = mi;
		m_autoInvite = autoInvite;
		m_place = place;
		m_leavePlace = leavePlace;

		m_invitees = userList;
		m_inviteText = inviteMsg;

		m_imService = (InstantMessagingService)m_session.getCompApi("com.pelrara.sametime.im.ImComp");
	
		CommunityService community = (CommunityService)m_session.getCompApi("com.pelrara.sametime.community.STBase");
		// The community login must already exist here, or this call throws.
		m_myInfo = community.getLogin().getMyUserInstance();

		ChatUIComp ca = (ChatUIComp)m_session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		m_inviter = ca.getInvitationManager().createInviter();
		m_inviter.setListener(this);

		m_factory = ca.getChatFactory();

		if (showDialog) {
			Vector acts = ChatConstants.getActivities(mi.getType(), false);
			// A new Frame is used as the dialog parent when the session has no main frame.
			Frame parent = (Frame)m_session.getSessionProperty("mainFrame");
			if (parent == null) {
				parent = new Frame();
			}
			InviteDialog id = new InviteDialog(parent, session, mi.getDisplayName(), inviteMsg, mi.getEncLevel(), userList, acts, false);
			id.setListener(this);
			id.setVisible(true);
		}
		
		// No invitation is sent here; attributeChanged sends it once the meeting id is known.
		m_place.addPlaceListener(this);
	}

	void invite() {
		// autoInvite is also passed as the store flag, so auto-join invitations are kept for
		// offline users and dialog-sent ones are not.
		m_inviter.invite(m_meetingInfo, m_inviteText, m_invitees, m_autoInvite, m_autoInvite);
	}

	/**
	 * InviterListener
	 */
	public void invitationToOldClient(Inviter anInviter, STUser invited) {
		// Without a meeting id, the handle's id field would be -1, so the user is reported as
		// declined instead.
		if (m_meetingId == -1) {
			Debug.println("Meeting ID attribute doesn't exist.Can't invite old clients.");
			invitationDeclined(anInviter, invited, STError.ST_ERROR_PLC_ATTR_NOT_EXIST);
			return;
		}

		// The receiver needs this type before it attaches its data listener.
		Im im = m_imService.createIm(invited, EncLevel.ENC_LEVEL_NONE, InvitationManager.SHARE_APP_TYPE);
		im.addImListener(this);
		im.open();
	}

 	public void invitationDeclined(Inviter anInviter, STUser invited, int reason) {
		m_factory.displayErrorMessage(m_session, reason, false);
	}

	/**
	 * ImListener
	 */
 	public void openImFailed(ImEvent e) {
 		Im im = e.getIm();
		// A failed IM open is reported the same way as a decline, using the IM partner and the
		// failure reason.
		invitationDeclined(m_inviter, im.getPartner(), e.getReason());
	}

	/**
	 * ImListener
	 */
	public void imOpened(ImEvent e) {
		Im im = e.getIm();
		String handle = constructMeetingHandle();

		// The flag is true unless the meeting's level is lower than ENC_LEVEL_ALL.
		boolean encrypted = !m_meetingInfo.getEncLevel().isLower(EncLevel.ENC_LEVEL_ALL);
		NdrOutputStream output = new NdrOutputStream();
		try {
	    	output.writeUTF(m_meetingInfo.getDisplayName());
	    	output.writeUTF(handle);
		
			// The handle length fills an int field that the receiver skips.
			output.writeInt(handle.length());
		
			output.writeUTF(m_myInfo.getDisplayName());
			output.writeUTF(m_myInfo.getId().getId());
			output.writeUTF(m_inviteText);
			output.writeBoolean(encrypted);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

		// Data type 2 and subtype 0 match the values InvitationManager.dataReceived requires; the
		// IM is closed after this single message.
		im.sendData(false, 2, 0, output.toByteArray());
		im.close(0);
	}

	/**
	 * ImListener
	 */
	public void imClosed(ImEvent e) {
	}

	/**
	 * PlaceListener
	 */
	public void attributeChanged(PlaceMemberEvent e) {
		// Every change of this attribute re-reads the id and sends the invitation again.
		if (e.getAttributeKey() == ChatConstants.T120_MEETING_ID) {
			byte[] bytes = e.getAttribute().getValue();
			DataInputStream dis = new NdrInputStream(bytes);
			try {
				m_meetingId = dis.readInt();
				if (m_leavePlace) {
					m_place.close();
				}
				invite();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}
	/**
	 * ImListener
	 */
	public void textReceived(ImEvent e) {
	}
	/**
	 * ImListener
	 */
	public void dataReceived(ImEvent e) {
	}

	public void inviteDlgSendClicked(Dialog anInviteDlg, String meetingTitle, String inviteMsg, STUser[] invitees, EncLevel encLevel, Vector activities) {
		m_meetingInfo.setDisplayName(meetingTitle);
		// Dialog-sent invitations never auto-join and, through invite, are never stored.
		m_autoInvite = false;
		m_inviteText = inviteMsg;
		m_invitees = invitees;
		invite();
	}
	public void inviteDialogCanceled(Dialog anInviteDlg) {
	}

	/**
	 * Builds "prefix,server,port,meetingId," followed by the user's display name joined directly
	 * to the meeting title. The receiver reads the second token as the server and the fourth as
	 * the meeting id; for example, id 42 on server "srv1" gives "...,srv1,port,42,...".
	 */
	private String constructMeetingHandle() {
		String delim = ",";
		String serverHandle = "LJ01000001" + delim;
		serverHandle += (m_place.getServer().getName()) + delim;
		serverHandle += ChatConstants.DB_SERVER_PORT + delim;
		serverHandle += m_meetingId + delim;
		serverHandle += m_myInfo.getDisplayName() + m_meetingInfo.getDisplayName();
		return serverHandle;
	}
}
