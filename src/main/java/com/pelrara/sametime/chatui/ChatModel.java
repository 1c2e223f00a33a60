/*
 * Wraps one chat that runs either as a one-to-one IM through ImModelImpl or as a conference
 * through ConfModelImpl or PlacesModelImpl, and forwards the ImModel and ConfModel calls to
 * whichever backing model is set. The IM constructor sets m_ImModel, and the conference
 * constructors set m_confModel. switchToConference moves the IM transcript into a new conference
 * model, drops the IM model and then tells the ChatModelListeners so views can rebuild. Each
 * instance registers itself with ChatUIComp when built and unregisters on close or on a meeting
 * upgrade. Many forwarders fall back to m_confModel unchecked, so they expect one of the two
 * models to be set.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.chatui.conf.ConfModel;
import com.pelrara.sametime.chatui.conf.ConfModelImpl;
import com.pelrara.sametime.chatui.conf.ConfModelListener;
import com.pelrara.sametime.chatui.conf.PlacesModelImpl;
import com.pelrara.sametime.chatui.im.ImModel;
import com.pelrara.sametime.chatui.im.ImModelAdapter;
import com.pelrara.sametime.chatui.im.ImModelImpl;
import com.pelrara.sametime.chatui.im.ImModelListener;
import com.pelrara.sametime.chatui.invitation.Invitation;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.places.Place;

import java.util.Enumeration;
import java.util.Vector;

public class ChatModel implements ImModel, ConfModel {
	private ChatUIComp m_ChatUIComp;
	/**
	 * Set only in one-to-one mode; it is cleared when the chat switches to a conference, which
	 * makes every forwarder use m_confModel.
	 */
	private ImModelImpl m_ImModel = null;
	/**
	 * Stays null while the chat is one-to-one.
	 */
	private ConfModel m_confModel = null;
	private boolean m_isInConfMode = false;

	/**
	 * Registered on the IM model so that a failed send closes this chat; it is removed before a
	 * switch to conference.
	 */
	private ImModelListenerImp m_imModelListener;
	/**
	 * ChatModelListeners told about switches to a conference or a meeting.
	 */
	private Vector m_Listeners = new Vector();
	/**
	 * Computed once per instance; the five-argument switchToConference uses it to pick
	 * PlacesModelImpl (true) or ConfModelImpl (false).
	 */
	private boolean m_watsonServer;

	private void notifySwitchToConference() {
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			((ChatModelListener) e.nextElement()).switchToConference();
		}
	}

	public void removeConfModelListener(ConfModelListener lsnr) {
		if (m_confModel != null)
			m_confModel.removeConfModelListener(lsnr);
	}

	public void addChatModelListener(ChatModelListener lsnr) {
		m_Listeners.addElement(lsnr);
	}

    /**
     * Null in conference mode.
     */
    public STUserStatus getPartnerStatus() {
        if (m_ImModel != null)
            return m_ImModel.getPartnerStatus();
        return null;
    }

	/**
	 * Needs m_ImModel or m_confModel to be set; neither is checked for null on the conference
	 * branch.
	 */
	public void requestToFront() {
		if (m_ImModel != null)
			m_ImModel.requestToFront();
		else
			m_confModel.requestToFront();
	}
    
    public boolean isEncrypted() {
        if (m_ImModel != null)
            return m_ImModel.isEncrypted();
        return m_confModel.isEncrypted();
    }

	public void requestShowView(boolean show) {
		if (m_ImModel != null)
			m_ImModel.requestShowView(show);
		else
			m_confModel.requestShowView(show);
	}
	
	private void notifySwitchToMeeting(MeetingInfo info) {
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			((ChatModelListener) e.nextElement()).switchToMeeting(info);
		}
	}

	/**
	 * Returns null if multiple partners
	 */
	public String getPartnerName() {
		if (m_ImModel != null)
			return m_ImModel.getPartnerName();
		return null;
	}

	public void sendMessage(String msg) {
		if (m_ImModel != null)
			m_ImModel.sendMessage(msg);
		else
			m_confModel.sendMessage(msg);
	}

	public STSession getSession() {
		if (m_ImModel != null)
			return m_ImModel.getSession();
		return m_confModel.getSession();
	}

	public void sendResponseCleared() {
		if (m_ImModel != null)
			m_ImModel.sendResponseCleared();
		else
			m_confModel.sendResponseCleared();
	}

	public boolean isOmActive() {
		if (m_ImModel != null)
			return m_ImModel.isOmActive();
		return false;
	}

	public void addImModelListener(ImModelListener lsnr) {
		if (m_ImModel != null)
			m_ImModel.addImModelListener(lsnr);
	}

	public void removeChatModelListener(ChatModelListener lsnr) {
		m_Listeners.removeElement(lsnr);
	}

	/**
	 * The login's server version carries the major number in the high 16 bits and the minor number
	 * in the low 16 bits. For (30 << 16) | 25 the major is 30 and the minor is 25, so it returns
	 * true. (30 << 16) | 24 gives false, and any major above 30 gives true.
	 */
	protected boolean isWatsonServer(STSession session) {
		CommunityService cServ = (CommunityService) session
				.getCompApi("com.pelrara.sametime.community.STBase");
		int version = cServ.getLogin().getServerVersion();
		short major = (short) (version >> 16);
		if (major > 30)
			return true;
		short minor = (short) (version & 0xFFFF);
		if (major == 30 && minor >= 25)
			return true;
		return false;
	}
	
	/**
	 * In IM mode this forwards, unregisters from ChatUIComp and closes the IM chat. In conference
	 * mode it only forwards and the model stays registered.
	 */
	public void upgradeToMeeting(Vector userList, boolean normalOnly) {
		if (m_ImModel != null) {
			m_ImModel.upgradeToMeeting(userList, normalOnly);
			m_ChatUIComp.removeModel(this);
			m_ImModel.closeChat(false, true);
		} else {
			m_confModel.upgradeToMeeting(userList, normalOnly);
		}
	}
	
	public void upgradeToMeeting(MeetingInfo mi) {
		// Listeners hear of the meeting first. In IM mode getSession() below still reads from the
		// IM model, because m_ImModel is not yet closed.
		notifySwitchToMeeting(mi);

		if (m_ImModel != null) {
			new MeetingHandler(mi, getSession(), m_ImModel.getChatTranscript());
			m_ChatUIComp.removeModel(this);
			m_ImModel.closeChat(false, true);
		}
	}
	
	public boolean isInConfMode() {
		return m_isInConfMode;
	}

	/**
	 * Returns the users in this chat, or null when not in conference mode.
	 */
	public STUser[] getPeople() {
		if (m_confModel != null)
			return m_confModel.getPeople();
		return null;
	}

	public void inviteToConference(STUser[] users, String chatMsg) {
		if (m_confModel != null)
			m_confModel.inviteToConference(users, chatMsg);
	}

	public Place getPlace() {
		if (m_confModel != null)
			return m_confModel.getPlace();
		return null;
	}

	public void switchToConference(STSession session, String conferenceName,
			EncLevel encKey, STUser[] userList, String notifyMsg) {
		// Needs one-to-one mode with m_ImModel set.
		Debug.stAssert(!m_isInConfMode);

		m_ChatUIComp.modelSwitchedToConference(this, conferenceName);

		// OM state and transcript are read before closeChat(false, false) so that both can carry
		// over to the conference.
		boolean omActive = m_ImModel.isOmActive();
		ChatMessage[] oldChat = m_ImModel.getChatTranscript();
		m_ImModel.closeChat(false, false);
		STUser oldPartner = m_ImModel.getPartner();

		// the old partner is invited separately below
		userList = removeFromUserList(oldPartner, userList);

		// The listener is removed before m_ImModel is dropped, so a late send failure from the old
		// IM model cannot close the new conference chat.
		m_ImModel.removeImModelListener(m_imModelListener);
		m_ImModel = null;
		m_isInConfMode = true;

		if (m_watsonServer)
			m_confModel = new PlacesModelImpl(session, conferenceName, encKey,
					userList, notifyMsg);
		else
			m_confModel = new ConfModelImpl(session, conferenceName, encKey,
					userList, notifyMsg);
		m_confModel.addToTranscript(oldChat);

		// When OM is active the old partner is auto-invited. Otherwise the partner gets a normal
		// invitation with notifyMsg.
		if (omActive)
			m_confModel.autoInviteToConference(oldPartner);
		else
			m_confModel.inviteToConference(new STUser[] { oldPartner },
					notifyMsg);

		// Notified last, so listeners that query this model see conference mode and the new
		// m_confModel.
		notifySwitchToConference();
	}

	/**
	 * Unlike the other switch, autoAccept rather than m_watsonServer picks the model type, and the
	 * old partner is not invited.
	 */
	public void switchToConference(STSession session, MeetingInfo info, boolean autoAccept) {
		Debug.stAssert(!m_isInConfMode);

		m_ChatUIComp.modelSwitchedToConference(this, info.getName());

		ChatMessage[] oldChat = m_ImModel.getChatTranscript();
		m_ImModel.closeChat(false, false);
		m_ImModel.removeImModelListener(m_imModelListener);
		m_ImModel = null;
		m_isInConfMode = true;

		if (autoAccept) 
			m_confModel = new PlacesModelImpl(session, info);
		else
			m_confModel = new ConfModelImpl(session, info);
		m_confModel.addToTranscript(oldChat);

		notifySwitchToConference();
	}

	public boolean isAudioBridgeEnabled() {
		// In IM mode the ChatUIComp settings answer; in conference mode the conference model does.
		if (m_ImModel != null) {
			return m_ChatUIComp.isAudioBridgeEnabled();
		}
		return m_confModel.isAudioBridgeEnabled();
	}

	public boolean isMeetingEnabled() {
		if (m_ImModel != null) {
			return m_ChatUIComp.isMeetingEnabled();
		}
		return m_confModel.isMeetingEnabled();
	}

	/**
	 * Reuses the model that ChatUIComp already holds for the user's id. A new model registers
	 * itself with ChatUIComp in its constructor.
	 */
	protected static ChatModel getImModel(STSession session, STUser user,
			Im im, boolean startChat) {
		ChatUIComp cuiComp = (ChatUIComp) session
				.getCompApi(ChatUI.COMP_NAME);
		ChatModel model = cuiComp.getImModel(user.getId());
		if (model == null)
			model = new ChatModel(session, user, im, startChat);
		return model;
	}

	public void closeChat() {
		// The model is removed from ChatUIComp before the backing model closes.
		m_ChatUIComp.removeModel(this);
		if (m_ImModel != null)
			m_ImModel.closeChat();
		else
			m_confModel.closeChat();
	}

	public void sendResponseStarted() {
		if (m_ImModel != null)
			m_ImModel.sendResponseStarted();
		else
			m_confModel.sendResponseStarted();
	}

	public boolean isViewEnabled() {
		if (m_ImModel != null) {
			return m_ImModel.isViewEnabled();
		}
		return m_confModel.isViewEnabled();
	}

	public boolean isVideoEnabled() {
		if (m_ImModel != null) {
			return m_ChatUIComp.isVideoEnabled();
		}
		return m_confModel.isVideoEnabled();
	}

	/**
	 * Returns info about the current conference, or null when not in
	 * conference mode.
	 * 
	 * @return MeetingInfo
	 */
	public MeetingInfo getConfInfo() {
		if (m_confModel != null) {
			return m_confModel.getConfInfo();
		}
		return null;
	}

	/**
	 * Conference-mode constructor: m_ImModel and m_imModelListener stay null.
	 */
	protected ChatModel(STSession session, String confName,
			EncLevel encKey, STUser[] userList, String notifyMsg) {
		// set fields and create the conference model
		m_isInConfMode = true;
		m_watsonServer = isWatsonServer(session);
		if (m_watsonServer)
			m_confModel = new PlacesModelImpl(session, confName, encKey,
					userList, notifyMsg);
		else
			m_confModel = new ConfModelImpl(session, confName, encKey,
					userList, notifyMsg);

		m_ChatUIComp = (ChatUIComp) session
				.getCompApi(ChatUI.COMP_NAME);
		m_ChatUIComp.addModel(this);
	}

	public ChatModel(STSession session, Invitation invitation) {
		m_isInConfMode = true;
		m_watsonServer = isWatsonServer(session);
		// The invitation type alone picks the model class here.
		boolean placesInv = invitation.getType() == Invitation.PLACES_INVITE;
		if (placesInv)
			m_confModel = new PlacesModelImpl(session, invitation);
		else
			m_confModel = new ConfModelImpl(session, invitation.getMeetingInfo(), true);
		m_ChatUIComp = (ChatUIComp) session.getCompApi(ChatUI.COMP_NAME);
		m_ChatUIComp.addModel(this);
	}
	
	private ChatModel(STSession session, STUser partner, Im im,
						boolean isInitiating) {
		// set fields and create ImModelImpl
		m_ChatUIComp = (ChatUIComp) session
				.getCompApi(ChatUI.COMP_NAME);
		m_watsonServer = isWatsonServer(session);
		m_isInConfMode = false;

		m_ImModel = new ImModelImpl(session, partner, im, isInitiating, m_ChatUIComp.getSaveTranscriptMode());
		m_imModelListener = new ImModelListenerImp();
		m_ImModel.addImModelListener(m_imModelListener);

		// The model is registered with ChatUIComp before init() runs on the IM model.
		m_ChatUIComp.addModel(this);
		m_ImModel.init();
	}
	
	public void addConfModelListener(ConfModelListener lsnr) {
		if (m_confModel != null)
			m_confModel.addConfModelListener(lsnr);
	}

	/**
	 * Drops only the first element equal to user; user must not be null. If no element matches,
	 * the same array is returned. Example: [A, B, C] without B finds i = 1 and gives [A, C], and
	 * [B, B] without B gives [B].
	 */
	private STUser[] removeFromUserList(STUser user, STUser[] userList) {
		int i = 0;
		while (i < userList.length) {
			if (user.equals(userList[i]))
				break;
			i++;
		}

		if (i == userList.length)
			return userList;
		STUser[] shorter = new STUser[userList.length - 1];
		int shortI = 0;
		for (int j = 0; j < userList.length; j++) {
			if (j != i)
				shorter[shortI++] = userList[j];
		}
		return shorter;
	}

	public void removeImModelListener(ImModelListener lsnr) {
		if (m_ImModel != null)
			m_ImModel.removeImModelListener(lsnr);
	}

	public STUser getPartner() {
		if (m_ImModel != null)
            return m_ImModel.getPartner();
        return null;
	}

	public ChatMessage[] getChatTranscript() {
        if (m_ImModel != null)
            return m_ImModel.getChatTranscript();
        return m_confModel.getChatTranscript();
	}

	public void acceptInvitation() {
        if (m_confModel != null)
            m_confModel.acceptInvitation();
	}

	public void declineInvitation() {
        if (m_confModel != null)
            m_confModel.declineInvitation();
	}

	public void addToTranscript(ChatMessage[] cm) {
        // Valid only in conference mode: in IM mode the assertion fails and nothing is added.
        if (m_ImModel != null) {
            Debug.stAssert(false);
            return;
        }
        m_confModel.addToTranscript(cm);
	}

	public boolean isPartnerId(STId id) {
		// True only in IM mode when the partner is an STUserInstance whose login id string equals
		// id's.
		if (m_ImModel != null) {
            STUser partner = m_ImModel.getPartner();
			if (partner instanceof STUserInstance)
				if (((STUserInstance) partner).getLoginId().getId().equals(id.getId()))
                    return true;
		}
		return false;
	}

	public boolean isAudioEnabled() {
        if (m_ImModel != null)
            return m_ChatUIComp.isAudioEnabled();
        return m_confModel.isAudioEnabled();
	}

	public boolean isPlacesModel() {
		// The instanceof test alone would already reject null.
		if ((m_confModel != null) && (m_confModel instanceof PlacesModelImpl))
			return true;
		return false;
	}

	public void autoInviteToConference(STUser user) {
        if (m_confModel != null)
            m_confModel.autoInviteToConference(user);

	}
	
	/**
	 * Closes the chat when sending fails, except for STError.ST_USER_NOT_FOUND.
	 */
	class ImModelListenerImp extends ImModelAdapter {
		/**
		 * closeChat here is ChatModel.closeChat, which also unregisters the model from ChatUIComp.
		 */
		public void sendFailed(int reason) {
			if (reason != STError.ST_USER_NOT_FOUND)
				closeChat();
		}
	}
}
