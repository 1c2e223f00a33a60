package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.post.Post;
import com.pelrara.sametime.post.PostEvent;
import com.pelrara.sametime.post.PostListener;
import com.pelrara.sametime.post.PostService;

import java.io.IOException;

/**
 * Sends invitations to other users or user groups to a meeting using the Post
 * message delivery mechanism.
 * 
 * If the recipient does not support Post, the <B>InviterListener</B>
 * receives the following event: 
 * <p>
 *
 * {@link InviterListener#invitationToOldClient(Inviter, STUser)}
 *
 * <p>
 *
 * <B>Note:</B> In response to an invitation request, <CODE>InviterListener</CODE> can receive either a 
 * {@link InviterListener#invitationToOldClient(Inviter, STUser)} 
 * or a {@link InviterListener#invitationDeclined(Inviter, STUser, int)}.
 * <P>
 *
 * 
 * @see InviterListener 
 */
public class Inviter implements PostListener {
	private Integer m_requestId;
	private PostService m_postService;
	private InviterListener m_listener;

	private MeetingInfo m_meetingInfo;
	private boolean m_autoInvite;
	private String m_inviteText;

    public void sendToUserFailed(PostEvent e) {
		// this reason means the recipient can't receive the Post
		if (e.getReason() == STError.ST_POST_TYPE_NOT_REGISTERED) {
			m_listener.invitationToOldClient(this, e.getPostedUser());
		} else if (e.getReason() != 0) {
			m_listener.invitationDeclined(this, e.getPostedUser(), e.getReason());
        }
    }

	public void userResponded(PostEvent e) {
	}

	/**
	 * Instances are created through InvitationManager.createInviter.
	 */
	protected Inviter(PostService ls) {
		m_postService = ls;
	}

	/**
	 * Sends an invitation to a user or user group. 
	 *
	 * @param mi The <b>MeetingInfo</b> object that describes the meeting.
	 * @param message The invite message as a String.
	 * @param userList Array of <code>STUser</code> objects representing the users to be invited to join the meeting.
	 * @param autoJoin <code>True</code> if invitation recipients are to join the meeting automatically.
	 * @param store <code>True</code> if the invitation is to be stored to be delivered to users that are currently offline.
	 */
	public void invite(MeetingInfo mi, String message, STUser[] userList, boolean autoJoin, boolean store) {
		// These are stored before sending so listener callbacks can read them through the getters.
		// Each call to invite overwrites the previous values.
		m_meetingInfo = mi;
		m_autoInvite = autoJoin;
		m_inviteText = message;

		// userList must be non-null.
		boolean singleUser = userList.length == 1;

		NdrOutputStream output = new NdrOutputStream();
		try {
			// The layout must match the read order in InvitationManager.posted: MeetingInfo,
			// autoJoin, the user-details flag, three strings, the SSL port, then the URL.
			output.startMark();
		
			mi.dump(output, singleUser);
			output.writeBoolean(autoJoin);
		
			// A false flag makes the receiver keep the Post sender as the inviter and ignore the
			// three strings.
			output.writeBoolean(false);	//dummy
	
			output.writeUTF("");		//dummy
			output.writeUTF("");		//dummy
			output.writeUTF("");		//dummy
		
			output.writeInt(m_meetingInfo.getSSLPort());
			output.writeUTF(m_meetingInfo.getURL());
			output.dumpMarks();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// The title carries the display name, and the receiver copies it into its MeetingInfo.
		Post p = m_postService.createPost(InvitationManager.POST_TYPE, mi.getDisplayName(), message, InvitationManager.POST_DATA_TYPE, output.toByteArray(), userList, store);
		// The listener is added before send so delivery failures reach sendToUserFailed;
		// setListener must already have been called.
		p.addPostListener(this);
		p.send();
	}

	/**
	 * Returns the autoInvite value.
	 */
	public boolean getAutoInvite() {
		return m_autoInvite;
	}
	/**
	 * Returns the MeetingInfo object.
	 */
	public MeetingInfo getMeetingInfo() {
		return m_meetingInfo;
	}
	/**
	 * Returns the invitation message.
	 */
	public String getInviteText() {
		return m_inviteText;
	}
	/**
	 * Sets the InviterListener for the Inviter object.
	 */
	public void setListener(InviterListener il) {
		m_listener = il; 
	}
}
