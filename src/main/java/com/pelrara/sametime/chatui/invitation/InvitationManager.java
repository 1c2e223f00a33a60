/*
 * Receives meeting invitations by three routes and turns each into an Invitation handed to the one
 * InvitationListener. The three routes are conference-service invitations, Post messages of type
 * POST_TYPE with details type 0, and IMs of type 3 whose data messages have type 2, subtype 0.
 * Services found at construction are hooked up at once, and componentLoaded picks up any that were
 * missing, each only while its field is still null. The logged-in user instance, tracked through
 * login events, is used to drop invitations the user sent to themselves. setListener must be
 * called before any invitation arrives, because m_listener is called without a null check.
 */
package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.conf.ConfAdapter;
import com.pelrara.sametime.conf.ConfInfo;
import com.pelrara.sametime.conf.ConfService;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STEventListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImAdapter;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImServiceListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.post.Post;
import com.pelrara.sametime.post.PostEvent;
import com.pelrara.sametime.post.PostService;
import com.pelrara.sametime.post.PostServiceListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Detects and receives invitations to meetings.
 */
public class InvitationManager implements PostServiceListener, ImServiceListener, LoginListener, STEventListener {
	private PostService m_postService;
	private ConfService m_confService;
	private CommunityService m_community;
	InstantMessagingService m_imService;


	/**
	 * Inviter also uses POST_TYPE and POST_DATA_TYPE when it creates posts, so both sides of a
	 * Post invitation agree on these values.
	 */
	static final int POST_TYPE = 25;
	static final int POST_DATA_TYPE = 0;

	/**
	 * MeetingInviter.imOpened sends with the literal values 2 and 0, which must match these.
	 */
	static final int SHARE_DATA_TYPE = 2;
	static final int SHARE_DATA_SUBTYPE = 0;

	/**
	 * Null while logged out or before the first login is seen; senders equal to it are ignored.
	 */
	private STUser m_loggedInUser;
	private InvitationListener m_listener;

	public void invitedToConference(Integer confId, ConfInfo ci, STUserInstance invitor, EncLevel encLevel, boolean autoJoin, String inviteMsg) {
		if (invitor.equals(m_loggedInUser)) {
			return;
		}

		// Conference invitations are always typed as chat meetings and carry no Post, so accept
		// and decline on the result do nothing.
		MeetingInfo mi = new MeetingInfo(MeetingTypes.ST_CHAT_MEETING, ci.getName(), ci.getDisplayName(), encLevel, invitor.getId().getCommunityName(), confId);
		Invitation in = new Invitation(null, Invitation.CONF_INVITE, invitor, mi, inviteMsg);
		m_listener.invitedToMeeting(in, autoJoin);
	}

	public void loggedOut(LoginEvent e) {
		m_loggedInUser = null;
	}

	/**
	 * The listener is registered with the dispatcher first, so components that are not loaded yet
	 * can be attached later in componentLoaded.
	 */
	public InvitationManager(STSession session) {
		session.getDispatcher().addSTEventListener(this);

		m_postService = (PostService)session.getCompApi("com.pelrara.sametime.post.PostComp");

		m_confService = (ConfService)session.getCompApi("com.pelrara.sametime.conf.ConfComp");

		//Register with com.pelrara.sametime.post
		if (m_postService != null) {
			m_postService.registerPostType(POST_TYPE);
			m_postService.addPostServiceListener(this);
		}

		if (m_confService != null) {
			addConfListener();
		}

		m_community = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
		if (m_community != null) {
			addCommunityListener();
		}


		m_imService = (InstantMessagingService)session.getCompApi("com.pelrara.sametime.im.ImComp");
		if (m_imService != null) {
			m_imService.addImServiceListener(this);
			// PLACES_IM_APP_TYPE and SHARE_APP_TYPE both have the value 3, so the type registered
			// here is the one imReceived accepts.
			m_imService.registerImType(PLACES_IM_APP_TYPE);
		}
	}

	static final int PLACES_IM_APP_TYPE = 0x03;
	public void loggedIn(LoginEvent e) {
		// m_community is non-null here, because this listener is only added by
		// addCommunityListener after the field is set.
		m_loggedInUser = m_community.getLogin().getMyUserInstance();
	}

	/**
	 * Returns the text between the first and second commas; for example, "X,srv1,1533,42,..."
	 * gives "srv1". A handle with fewer than two commas makes substring throw.
	 */
	private String getServerNameFromHandle(String handle) {
		int firstComm = handle.indexOf(",") + 1;
		return handle.substring(firstComm, handle.indexOf(",", firstComm));
	}

	/**
	 * A factory to create an Inviter object which can be used to send invitations to users.
	 * @return The Inviter object.
	 */
	public Inviter createInviter() {
		// The Inviter shares this manager's Post service, which is null until the Post component
		// has been found.
		return new Inviter(m_postService);
	}

	/**
	 * Creates an Invitation object that will be delivered to the InvitationListener.
	 */
	public void posted(PostEvent e) {
		Post p = e.getPost();
		if (p.getDetailsType() != POST_DATA_TYPE) {
			return;
		}

		STUser posterDetails = p.getSenderDetails();
		if (posterDetails.equals(m_loggedInUser)) {
			return;
		}

		// The read order mirrors Inviter.invite: MeetingInfo, autoJoin, a sender flag, three
		// strings, then an optional SSL port and URL. These default to 0 and "" when the payload
		// ends early.
		NdrInputStream input = new NdrInputStream(p.getDetails());

		MeetingInfo mi;
		boolean autoJoin;
		boolean areUserDetails;
		String userName, community, userid, url = "";
		int sslPort = 0;
		try {
			// loadMark and skipMarks pair with the sender's startMark and dumpMarks.
			input.loadMark();

			mi = new MeetingInfo(input);
			autoJoin = input.readBoolean();

			//sender not empty
			areUserDetails = input.readBoolean();

			userName = input.readUTF();
			community = input.readUTF();
			userid = input.readUTF();

			//SSL port
			if (input.available() != 0) {
				sslPort = input.readInt();
			}

			//URL
			if (input.available() != 0) {
				url = input.readUTF();
			}

			input.skipMarks();
		} catch (IOException ioe) {
			// On a read failure the post is dropped, and no response is sent to the inviter.
			ioe.printStackTrace();
			return;
		}

		// Inviter always writes false here, so posts it sends keep the Post's own sender details.
		if (areUserDetails) {
			STId id = new STId(community, userid);

			//affiliation is not dumped
			posterDetails = new STUser(id, userName, "");
		}

		// The Post title replaces the decoded display name; Inviter sends the meeting's display
		// name as that title.
		mi.setDisplayName(p.getTitle());
		mi.setSSLPort(sslPort);
		mi.setURL(url);
		// Keeping the Post lets accept and decline respond to the inviter.
		Invitation invitation = new Invitation(p, Invitation.PLACES_INVITE, posterDetails, mi, p.getMessage());

		m_listener.invitedToMeeting(invitation, autoJoin);
	}

	public void setListener(InvitationListener il) {
		m_listener = il;
	}
	
	/**
	 * Forwards conference invitations to invitedToConference.
	 */
	protected void addConfListener() {
		m_confService.addConfListener(
			new ConfAdapter() {
				public void invitedToConference(Integer confId, ConfInfo ci, STUserInstance invitor, EncLevel encLevel, boolean autoJoin, String inviteMsg) {
				    InvitationManager.this.invitedToConference(confId, ci, invitor, encLevel, autoJoin, inviteMsg);
				}
			}
		);
	}

	private void addCommunityListener() {
		// Reading the current login covers the case where the user was already logged in before
		// the listener was added.
		m_community.addLoginListener(this);
		Login login = m_community.getLogin();
		if (login != null) {
			m_loggedInUser = login.getMyUserInstance();
		}
	}

	public void processSTEvent(STEvent e) {
	}


    /**
     * Receives only IMs of Type SHARE_APP_TYPE.
     */
    public void imReceived(ImEvent e) {
	    Im im = e.getIm();
	    if (im.getType() != SHARE_APP_TYPE) {
	    	return;
	    }

	    // The invitation payload arrives later as data on this IM, so a per-IM listener forwards
	    // it to dataReceived.
	    im.addImListener(
	        new ImAdapter() {
	            public void dataReceived(ImEvent e) {
	                InvitationManager.this.dataReceived(e);
	            }
	        }
	    );
    }

	void dataReceived(ImEvent e) {
        if (e.getDataType() != SHARE_DATA_TYPE || e.getDataSubType() != SHARE_DATA_SUBTYPE) {
            return;
        }

		// The field order must match MeetingInviter.imOpened: title, handle, an int, two strings,
		// the message, then the encryption flag.
		DataInputStream inStream = new NdrInputStream(e.getData());
		String meetingTitle, serverHandle, partnerName, partnerDisplayName, inviteMsg;
		boolean isEncrypted;
		try {
			meetingTitle = inStream.readUTF();
			serverHandle = inStream.readUTF();
			//unused int field
			inStream.readInt();
			partnerName = inStream.readUTF();
			partnerDisplayName = inStream.readUTF();
			inviteMsg = inStream.readUTF();
			isEncrypted = inStream.readBoolean();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

		// A true flag maps to RC2 40-bit encryption; false maps to none.
		EncLevel encLevel = isEncrypted ? EncLevel.ENC_LEVEL_RC2_40 : EncLevel.ENC_LEVEL_NONE;

		String serverName = getServerNameFromHandle(serverHandle);

		int meetingId = getMeetingIdFromHandle(serverHandle);

		STUser invitor = new STUser(new STId(partnerDisplayName,""), partnerName, "");
		// The meeting id is -1 when the handle has no numeric fourth field.
		MeetingInfo mi = new MeetingInfo(MeetingTypes.ST_SHARE_MEETING, meetingTitle, meetingTitle, encLevel, serverName,  new Integer(meetingId));
		Invitation invitation = new Invitation(null, Invitation.SHARE_INVITE, invitor, mi, inviteMsg);

		// Share invitations never auto-join and carry no Post, so accept and decline do nothing.
		m_listener.invitedToMeeting(invitation, false);
	}


	/**
	 * Each service is adopted only while its field is null, so a service present at construction
	 * is not registered twice.
	 */
	public void componentLoaded(STCompApi compApi) {
		if (m_confService == null &&
			compApi instanceof ConfService) {
			m_confService = (ConfService)compApi;
			addConfListener();
		}

		if (m_community == null &&
			compApi instanceof CommunityService) {
			m_community = (CommunityService)compApi;
			addCommunityListener();
		}
		if (m_imService == null &&
			compApi instanceof InstantMessagingService) {
			m_imService = (InstantMessagingService)compApi;
			m_imService.addImServiceListener(this);
			m_imService.registerImType(PLACES_IM_APP_TYPE);
		}

		if (m_postService == null &&
			compApi instanceof PostService) {
			m_postService = (PostService)compApi;
			m_postService.registerPostType(POST_TYPE);
			m_postService.addPostServiceListener(this);
		}
	}

	/**
	 * Returns the fourth comma-separated token as an int; for example, "X,srv1,1533,42,..." gives
	 * 42. It returns -1 for fewer than four tokens or a non-numeric token. StringTokenizer skips
	 * empty tokens, so ",," shifts the positions.
	 */
	private int getMeetingIdFromHandle(String handle) {
		StringTokenizer st = new StringTokenizer(handle, ",");
		if (st.countTokens() < 4) {
			return -1;
		}
		st.nextToken();
		st.nextToken();
		st.nextToken();

		String meetingIdString = st.nextToken();
		try {
			return Integer.parseInt(meetingIdString);
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}


	static final int SHARE_APP_TYPE = 3;
}
