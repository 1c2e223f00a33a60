package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.post.Post;

/**
 * An invitation to a meeting.
 * </P><P>
 * {@link InvitationListener#invitedToMeeting InvitedToMeeting} will receive this object when a user has been invited to a meeting. <BR>
 * </P>
 */
public class Invitation {
	/**
	 * Type codes returned by getType. Conference invitations use CONF_INVITE, Post invitations use
	 * PLACES_INVITE, and IM share invitations use SHARE_INVITE.
	 */
	public static final int CONF_INVITE = 1;
	public static final int PLACES_INVITE = 2;
	public static final int SHARE_INVITE = 3;

	private STUser m_inviter;
	private MeetingInfo m_meetingInfo;
	private int m_type;
	private String m_inviteText;
	private boolean m_autoJoin;

	private Post m_post;
	
	/**
	 * Returns the Sametime User that invited this user.
	 * @return the Sametime User that invited this user.
	 */
	public STUser getInviter() {
		return m_inviter;
	}

	/**
	 * Returns the text message associated with the invitation.
	 * @return the text message associated with the invitation.
	 */
	public String getInviteMessage() {
		return m_inviteText;
	}

	/**
	 * Notifies the inviter that we are not accepting the invitation.
	 * Only invitations delivered by Post are answered.
	 */
	public void decline(int reason) {
		// Conference and share invitations are built with a null Post, so declining them sends
		// nothing.
		if (m_post != null) {
			m_post.respond(reason, "");
		}
	}

	/**
	 * p may be null, and then accept and decline do nothing.
	 */
	public Invitation(Post p, int type, STUser inviter, MeetingInfo mi, String msg) {
		m_inviter = inviter;
		m_type = type;
		m_meetingInfo = mi;
		m_inviteText = msg;

		m_post = p;
	}

	/**
	 * Notifies the inviter that we accept the invitation.
	 * Only invitations delivered by Post are answered.
	 */
	public void accept() {
		if (m_post != null) {
			// A reason of 0 means acceptance; Inviter.sendToUserFailed never reports 0 as a
			// decline.
			m_post.respond(0, "");
		}
	}

	/**
	 * Returns the MeetingInfo object for the meeting to which the participant was invited.
	 * @return the MeetingInfo object for the meeting to which the participant was invited.
	 */
	public MeetingInfo getMeetingInfo() {
		return m_meetingInfo;
	}

	/**
	 * Returns the invitation type.
	 * @return the invitation type.
	 * @see #CONF_INVITE
	 * @see #PLACES_INVITE
	 * @see #SHARE_INVITE
	 */
	public int getType() {
		return m_type;
	}
}
