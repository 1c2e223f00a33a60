package com.pelrara.sametime.post;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImAdapter;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.InstantMessagingService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Post is either outgoing, built with invitees and sent once over one Im per user, or incoming,
 * wrapping the received Im so the receiver can respond. Setters do nothing on an incoming post or
 * once send has run.
 */
public class Post  {

	// (protocol constants)
	static final int ST_POST_DATA_TYPE          = 10;
	static final int ST_POST_DATA_SUB_TYPE      = 1;
	static final int ST_RESPONSE_DATA_SUB_TYPE  = 2;

	Im m_incomingIm;
	String m_title;
	String m_postText;
	/**
	 * Final because send creates Ims of this type and imOpened drops Ims of any other type.
	 */
	final int m_postType;
	int m_detailsType;
	byte[] m_details;

	boolean m_incomingPost;
	boolean m_postAllreadySent;
	private ImListener m_imListener;
	Vector m_listeners = new Vector();
	boolean m_preferLoginId = false;

	// used in cases of outgoing posts
	InstantMessagingService m_imService;
	/**
	 * Only Ims in this table receive the invitation and have responses accepted. Entries are
	 * removed when the open fails but kept after a response.
	 */
	Hashtable m_openMessages = new Hashtable(); // Im as key, STUser as value
	Vector m_invitees = new Vector(); // list of STUser objects

	/**
	 * Null title and message become empty strings, but details are stored as given, even when
	 * null. A null users array means no invitees. Only outgoing posts create the Im listener.
	 */
	protected Post(int postType,
			String title, String msg, int detailsType, byte[] details,
			STUser[] users, InstantMessagingService imService,
			boolean preferLoginId) {

		m_imService = imService;

		// title & message are allowed to be null
		m_title = ((null == title) ? "" : title);
		m_postText = ((null == msg) ? "" : msg);
		m_postType = postType;
		m_detailsType = detailsType;
		m_details = details;
		m_preferLoginId = preferLoginId;

		// add all the recipients
		if (null != users) {
			for (int i = 0; i < users.length; i++) {
				m_invitees.addElement(users[i]);
			}
		}
		m_incomingPost = false;
		createImListener();
	}

	/**
	 * The post type comes from the Im. m_imService stays null, which is harmless because send
	 * refuses incoming posts.
	 */
	protected Post(Im im, String title, String msg, int detailsType, byte[] details) {

		m_incomingIm = im;
		m_incomingPost = true;
		m_title = title;
		m_postType = im.getType();
		m_postText = msg;
		m_detailsType = detailsType;
		m_details = details;
	}

	public void setDetailsType(int detailsType) {

		// ignore calls to this method when we are incoming or after send was called
		if (!m_incomingPost && !m_postAllreadySent) {
			m_detailsType = detailsType;
		}
	}

	public int getDetailsType() {
		return m_detailsType;
	}

	public void setMessage(String msg) {

		// ignore calls to this method when we are incoming or after send was called
		if (!m_incomingPost && !m_postAllreadySent) {
			m_postText = msg;
		}
	}

	public String getMessage() {
		return m_postText;
	}

	/**
	 * Reads an int code and then UTF text, the order respond writes them in. On malformed data the
	 * stack trace is printed and no listener is notified.
	 */
	private void handleResponse(STUser user, byte[] data) {

		String responseText;
		int responseCode;

		NdrInputStream in = new NdrInputStream(data);

		try {
			in.loadMark();
			responseCode = in.readInt();
			responseText = in.readUTF();
			in.skipMarks();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// notify all registered listeners of this post of
		// the user's response
		Enumeration en = m_listeners.elements();
		PostEvent evt = new PostEvent(this, PostEvent.USER_RESPONDED, user, responseText, responseCode);
		while (en.hasMoreElements()) {
			((PostListener) en.nextElement()).userResponded(evt);
		}
	}

	public STUserInstance getSenderDetails() {

		// For a received post, the partner of the incoming Im is the posting user.
		if (m_incomingPost) {
			return m_incomingIm.getPartnerDetails();

		} else {
			// outgoing post: there is no sender details to return
			return null;
		}
	}

	public void setTitle(String title) {

		// ignore calls to this method when we are incoming or after send was called
		if (!m_incomingPost && !m_postAllreadySent) {
			m_title = title;
		}
	}

	public String getTitle() {
		return m_title;
	}

	public synchronized void removePostListener(PostListener listener) {
		Vector v = (Vector) m_listeners.clone();
		v.removeElement(listener);
		m_listeners = v;
	}

	public int getType() {
		return m_postType;
	}

	/**
	 * Writes title, text, details type and details in the order PostComp.handlePosted reads them,
	 * so both sides must change together.
	 */
	private void sendInvitation(Im im) {

		NdrOutputStream out = new NdrOutputStream();
		try {

			out.startMark();
			out.writeUTF(m_title);
			out.writeUTF(m_postText);
			out.writeInt(m_detailsType);
			out.writeBytes(m_details);
			out.dumpMarks();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		im.sendData(false, ST_POST_DATA_TYPE, ST_POST_DATA_SUB_TYPE, out.toByteArray());
	}

	public synchronized void addPostListener(PostListener listener) {
		Vector v = (Vector) m_listeners.clone();
		v.addElement(listener);
		m_listeners = v;
	}

	public void addUser(STUser user) {

		// ignore calls to this method when we are incoming or after send was called
		if (!m_incomingPost && !m_postAllreadySent) {
			m_invitees.addElement(user);
		}
	}

	/**
	 * Each invitee gets its own unencrypted Im. The invitation is sent later from imOpened, not
	 * here. A user listed twice gets two Ims, because the table is keyed by Im. An empty invitee
	 * list still marks the post as sent.
	 */
	public void send() {
		if (m_incomingPost || m_postAllreadySent) {
			System.out.println("Failed to send post, a post object should be used only once");
			return;
		}

		Im im;
		STUser user;

		Vector inviteesTemp = (Vector) m_invitees.clone(); // reference copy

		Enumeration en_users = inviteesTemp.elements();
		// go over the invitees and invite them one by one
		while (en_users.hasMoreElements()) {
			user = (STUser) en_users.nextElement();
			im = m_imService.createIm(user, EncLevel.ENC_LEVEL_NONE, m_postType, m_preferLoginId);
			im.addImListener(m_imListener);
			// The listener is attached before open so the opened or failed callback reaches this
			// post.
			im.open();
			// add the open Im to the list, so we know when the Im was actually opened
			m_openMessages.put(im, user);
		}
		// From here on, the setters and addUser ignore calls.
		m_postAllreadySent = true;
	}

	/**
	 * Only an incoming post can respond; on an outgoing post the call is silently ignored. The
	 * code and text reach the sender's handleResponse.
	 */
	public void respond(int code, String message) {

		if (!m_incomingPost) {
			return;
		}

		NdrOutputStream out = new NdrOutputStream();
		try {

			out.startMark();
			out.writeInt(code);
			out.writeUTF(message);
			out.dumpMarks();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		m_incomingIm.sendData(false, ST_POST_DATA_TYPE, ST_RESPONSE_DATA_SUB_TYPE, out.toByteArray());
	}

	/**
	 * Ims of another type, or ones not opened by send, get no invitation.
	 */
	void imOpened(ImEvent event) {

		Im im = event.getIm();

		if (im.getType() != m_postType) {
			return;
		}

		// send the invitation
		if (null != m_openMessages.get(im)) {
			sendInvitation(im);
		}
	}

	/**
	 * The failed user is taken from the Im's partner, so the event names the user even though the
	 * Im is dropped from the table.
	 */
	void openImFailed(ImEvent event) {

		int reason = event.getReason();

		// an unregistered Im type is reported as an unregistered post type
		if (reason == STError.ST_IM_TYPE_NOT_REGISTERED) {
			reason = STError.ST_POST_TYPE_NOT_REGISTERED;
		}

		Im im = (Im) event.getSource();
		STUser user = im.getPartner();

		// That u will not try to close in data callback, because we do not have it
		// in the list.
		m_openMessages.remove(im);

		// Notify the user
		Enumeration en = m_listeners.elements();
		PostEvent evt = new PostEvent(this, PostEvent.SEND_FAILED,user, reason);

		while (en.hasMoreElements()) {
			((PostListener) en.nextElement()).sendToUserFailed(evt);
		}
	}

	/**
	 * Only responses on tracked Ims are handled. The Im is closed after the first response, but
	 * its table entry remains.
	 */
	void dataReceived(ImEvent event) {

		if (event.getDataType() != ST_POST_DATA_TYPE) {
			return;
		}

		if (event.getDataSubType() == ST_RESPONSE_DATA_SUB_TYPE) {
			// we received the response
			STUser user = (STUser) m_openMessages.get(event.getIm());
			if (null != user) {
				handleResponse(user, event.getData());
				// we should close the Im as well, since we are the sender
				event.getIm().close(0);
			}
		}
	}

	 /**
	  * One adapter is shared by every Im this post opens.
	  */
	 private void createImListener() {

	        m_imListener = new ImAdapter() {

	            public void imOpened(ImEvent event) {
	            	Post.this.imOpened(event);
	            }

	            public void openImFailed(ImEvent event) {
	            	Post.this.openImFailed(event);
	            }
	            
	        	public void dataReceived(ImEvent event) {
	        		Post.this.dataReceived(event);
	        	}
	        };
	  }
	 
	/**
	 * The array is stored by reference, and getDetails returns that same array.
	 */
	public void setDetails(byte[] details) {
		// ignore calls to this method when we are incoming or after send was called
		if (!m_incomingPost && !m_postAllreadySent) {
			m_details = details;
		}
	}

	public byte[] getDetails() {
		return m_details;
	}
}
