/*
 * Wraps one Im conversation with a partner and turns its events into ImModelListener callbacks for
 * chat views. The conversation opens lazily: text sent while the Im is not open is queued in
 * unsentMessagesList, and m_waitingForMessage stays set until imOpened sends the queue or
 * openImFailed reports the reason. Login, names and Im service callbacks keep our own and the
 * partner's user info, nicknames and send-enabled state current, and an incoming Im of the same
 * type from the same partner replaces the current one. Listener lists are replaced by copies on
 * change, so each notification loop walks a stable snapshot.
 */
package com.pelrara.sametime.chatui.im;

import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.chatui.ChatConstants;
import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.MeetingHandler;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.ImServiceListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.names.NamesEvent;
import com.pelrara.sametime.names.NamesService;
import com.pelrara.sametime.names.NamesServiceListener;

import java.util.Enumeration;
import java.util.Vector;

public class ImModelImpl implements ImModel, ImListener, ImServiceListener, LoginListener,
									NamesServiceListener 
{
	private InstantMessagingService m_ImService;
	private CommunityService m_CommunityService;
	/**
	 * Replaced, never mutated, by add/removeImModelListener, so an enumeration taken in a notify
	 * loop is unaffected by later registration.
	 */
	private Vector m_Listeners = new Vector();
	/**
	 * The constructor overwrites this with the Im's own level; imOpened updates it when the
	 * negotiated level differs.
	 */
	private EncLevel m_encLevel = EncLevel.ENC_LEVEL_RC2_40;
	private Im m_im;
	private STSession m_session;
	private AwarenessService m_awarenessService;
	private boolean m_originator;
	private STUserStatus m_partnerStatus; 
	private STUser m_ourInfo;
	private STUser m_partnerInfo;
	/**
	 * True while an Im open is pending; set by init, sendMessage and setEncLevel, cleared by
	 * imOpened, openImFailed and imClosed.
	 */
	private boolean m_waitingForMessage = false;
	/**
	 * Set when closeChat runs during a pending open; the open's outcome callback then repeats
	 * closeChat.
	 */
	private boolean m_closeChatRequested = false;
	private boolean m_isViewEnabled = true;
    /**
     * Transcript of every ChatMessage passed through messageReceived; null unless the constructor
     * was asked to keep one.
     */
    private Vector messagesList;
    private NamesService m_namesService;
    /**
     * Outgoing text queued until imOpened sends it in order.
     */
    private Vector unsentMessagesList=new Vector();

	public STUserStatus getPartnerStatus()
	{
		// Prefers the awareness service's current status; otherwise the last stored status is
		// returned, which is null until imOpened or a lookup has set it.
		if (m_awarenessService != null) {
			STUserStatus userStatus = m_awarenessService.findUserStatus(m_partnerInfo);
			if (userStatus != null) m_partnerStatus = userStatus;
		}
		return m_partnerStatus;
	}
	public void requestToFront()
	{
		Enumeration enumeration = m_Listeners.elements();
		while(enumeration.hasMoreElements()) {
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.toFront();
		}
	}
	
	public boolean isEncrypted()
	{
		return !m_encLevel.isLower(EncLevel.ENC_LEVEL_ALL);
	}
	
	/**
	 * This API is called when user has been logged out of community service.
	 */
	public void loggedOut(LoginEvent loginEvent)
	{
		enableSendMessage(false);
	}
	public void setEncLevel(EncLevel encLevel)
	{
		// Only a change made while no Im is open takes effect: the listener moves to a new Im
		// created at the requested level, and m_encLevel changes only when imOpened reports the
		// level actually negotiated.
		if (encLevel != m_encLevel && !isOmActive()) {
			m_im.removeImListener(this);
			m_im = m_ImService.createIm(m_partnerInfo, encLevel, 1);
			m_waitingForMessage = true;
			m_im.addImListener(this);
			m_im.open();
		}
	}

	public void requestShowView(boolean show)
	{
		Enumeration enumeration = m_Listeners.elements();
		while(enumeration.hasMoreElements()) {
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.setVisible(show);
		}
	}

	public void nameChanged(NamesEvent nameEvent)
	{
		STUser user = nameEvent.getUser();
		// Both checks run, so in a self chat, where the ids match, both user objects get the
		// nickname.
		if (user.getId().equals(m_ourInfo.getId()))	
			m_ourInfo.setNickName(user.getNickName());
		if (user.getId().equals(m_partnerInfo.getId()))	
			m_partnerInfo.setNickName(user.getNickName());
	}
	
	private void encryptionModeChanged()
	{
		Enumeration enumeration = m_Listeners.elements();
		boolean decrypted = isEncrypted();
		while (enumeration.hasMoreElements())
		{
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.encryptionModeChanged(decrypted);
		}
	}
	public String getPartnerName()
	{
		return m_partnerInfo.getName();
	}
	
	/**
	 * When user has been logged on, we want to close the chat view if user is not the same
	 * then before logoff.
	 */
	public void loggedIn(LoginEvent loginEvent)
	{
		STObjectImpl user = m_CommunityService.getLogin().getMyUserInstance();

		// If we are logging on with different user then before, close this chat view
		if (!m_ourInfo.getId().equals(user.getId())) {
			closeChat();
		} else {
			// Refetch our user instance for the new login before nicknames are refreshed and
			// sending is re-enabled.
			m_ourInfo = m_CommunityService.getLogin().getMyUserInstance();
			refreshNickNames();
			enableSendMessage(true);
		}
	}
	
	/**
	 * Send a message to the partner.
	 * Note that we add individual messages to unsentMessagesList and dispatch
	 * them in the ImOpened callback.
	 */
	synchronized public void sendMessage (String message)
	{
		if (isOmActive()) {
			m_im.sendText(true, message);
		} 
		else {
			// Only the first send while closed starts an open; later sends just join the queue
			// behind it.
			if (!m_waitingForMessage) {
				Debug.println("sendMessage: creating message");
				m_waitingForMessage = true;
				m_im.open();
			}
			unsentMessagesList.addElement(message);
		}
		// Echoed to listeners and the transcript as outgoing at once, even when the text is only
		// queued.
		messageReceived(true, message);
	}
	public STSession getSession()
	{
		return m_session;
	}
	
	public void sendResponseCleared()
	{
		// Typing notices are dropped, not queued, when the Im is not open.
		if (isOmActive()) {
			m_im.sendData(false, RESPONSE_DATA_TYPE, RESPONSE_CANCELED_DATA_SUB_TYPE, null);
		}
	}
	public void imOpened(ImEvent imEvent)
	{
		Im im = imEvent.getIm();

		// Only type-1 Ims are expected, the same type setEncLevel creates.
		Debug.stAssert(im.getType() == 1);

		Debug.println("Im Model Im Opened");
		
		m_waitingForMessage = false;
		m_partnerInfo = im.getPartnerDetails();

		m_partnerStatus = im.getAcceptingSideStatus();
		refreshNickNames();
		requestShowView(true);
		// send all unsent messages.
		Enumeration enumeration=unsentMessagesList.elements();
		while (enumeration.hasMoreElements()) {
			String mesg=(String)enumeration.nextElement();
			m_im.sendText(true,mesg);
		}
		// blow away unsent messages list.
		unsentMessagesList.removeAllElements();
		
		EncLevel encLevel = im.getEncLevel();
		// Listeners are told only when the negotiated level differs from the one held.
		if (encLevel != m_encLevel) {
			m_encLevel = encLevel;
			encryptionModeChanged();
		}
		
		// If window was asked to be closed while creting the Im then do as requested
		if (m_closeChatRequested) {
			closeChat();
			m_closeChatRequested = false;
		}
	}
	
	private void messageReceived(boolean outgoing, String message)
	{
		
		// An incoming message re-enables a view disabled earlier, for example by loggedOut or
		// upgradeToMeeting.
		if (!outgoing && !m_isViewEnabled)
			enableSendMessage(true);

		// Outgoing messages are attributed to us, incoming ones to the partner.
		STUser user = outgoing ? m_ourInfo : m_partnerInfo;
		ChatMessage chatMessage = new ChatMessage(user, message,  outgoing);
		
		Enumeration enumeration = m_Listeners.elements();
		while(enumeration.hasMoreElements()) {
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.messageReceived(chatMessage);
		}
        if (messagesList != null)messagesList.addElement(chatMessage);
	}
	private void responseStarted()
	{
		Enumeration enumeration = m_Listeners.elements();
		while(enumeration.hasMoreElements()) {
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.responseStarted(m_partnerInfo);
		}
	}
	// If the conversation service is not active then we will queue client's request
	public boolean isOmActive()
	{
		return m_im.isOpen();
	}
	private void enableSendMessage(boolean enable)
	{
		m_isViewEnabled = enable;
		Enumeration enumeration = m_Listeners.elements();
		while(enumeration.hasMoreElements()) {
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.enableSendMessage(enable);
		}
	}
	/**
	 * Copy-on-write; synchronized with removeImModelListener so concurrent changes cannot
	 * overwrite each other's copy.
	 */
	synchronized public void addImModelListener(ImModelListener listener)
	{
		Vector newList = (Vector)m_Listeners.clone();
		newList.addElement (listener);
		m_Listeners = newList;
	}
	public void nameDelimiterChanged(NamesEvent nameEvent)
	{
		m_ourInfo.setNameDelimiter(nameEvent.getNameDelimiter());
		m_partnerInfo.setNameDelimiter(nameEvent.getNameDelimiter());
	}
	/**
	 * Hands the chat over to a meeting with the selected users and disables sending here.
	 */
	public void upgradeToMeeting(Vector selectedUsers, boolean isOmActive)
	{
		EncLevel encLevel;
		// The meeting's level is capped at RC2_128: a lower current level such as the RC2_40
		// default is kept, while any level not lower becomes RC2_128.
		if (m_encLevel.isLower(EncLevel.ENC_LEVEL_RC2_128))
			encLevel = m_encLevel;
		else
			encLevel = EncLevel.ENC_LEVEL_RC2_128;
		// The transcript passed on is an array copy, empty when no transcript is kept.
		new MeetingHandler(ChatConstants.getMeetingType(selectedUsers), 
					   "Meeting", selectedUsers, encLevel, m_session, m_partnerInfo, isOmActive, getChatTranscript());
		enableSendMessage(false);
	}
		
	public void openImFailed(ImEvent imEvent)
	{
		// Reports the reason to listeners and disables sending, then completes any close deferred
		// by closeChat during the open.
		m_waitingForMessage = false;
		sendFailed(imEvent.getReason());
		enableSendMessage(false);
		if (m_closeChatRequested) {
			closeChat();
			m_closeChatRequested = false;
		}
	}
	
	public void closeChat()
	{
		// Hides the view, then tears down, or defers teardown while an open is pending.
		closeChat(true, false);
	}
	synchronized public void sendResponseStarted()
	{
		if (isOmActive()) {
			m_im.sendData(false, RESPONSE_DATA_TYPE, RESPONSE_STARTED_DATA_SUB_TYPE, null);
		}
	}
	public boolean isViewEnabled()
	{
		return m_isViewEnabled;
	}
	public ImModelImpl(STSession session, STUser partnerInfo, Im value, boolean isOriginator, boolean keepTranscript)
	{
		m_im = value;
		m_session = session;
		m_originator = isOriginator;
		// Starts from the Im's own level rather than the RC2_40 default.
		m_encLevel = value.getEncLevel();
		// Awareness and names services may be absent and are null-checked later; the Im and
		// community services are used without a check.
		m_awarenessService = (AwarenessService)
			session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
		m_ImService = (InstantMessagingService)session.getCompApi("com.pelrara.sametime.im.ImComp");
		m_ImService.addImServiceListener(this);
		m_CommunityService = (CommunityService)(session.getCompApi("com.pelrara.sametime.community.STBase"));
		m_CommunityService.addLoginListener(this);
		m_ourInfo = m_CommunityService.getLogin().getMyUserInstance();
		m_partnerInfo = partnerInfo;
		m_namesService = (NamesService)session.getCompApi("com.pelrara.sametime.names.NamesComp");
		if (m_namesService != null) {
			m_namesService.addNamesServiceListener(this);
			refreshNickNames();
		}
		// Listening on the given Im starts here; init must follow for the originating side to open
		// it.
		m_im.addImListener (this);
		if (keepTranscript)
			messagesList=new Vector(50);
	}
	/**
	 * Data type and subtypes sent via sendData to signal typing state; dataReceived decodes the
	 * same values.
	 */
	static private final int RESPONSE_DATA_TYPE = 1;
	static private final int RESPONSE_STARTED_DATA_SUB_TYPE = 0;
	static private final int RESPONSE_CANCELED_DATA_SUB_TYPE = 1;

	public void closeChat(boolean closeView, boolean deleteFromContactlist)
	{
		// The teardown below runs whatever closeView is; deleteFromContactlist only matters when
		// closeView is false, where it disables sending.
		if (closeView)
			requestShowView(false);
		else
			if (deleteFromContactlist)
				enableSendMessage(false);
			// With an open pending, teardown is deferred: m_closeChatRequested makes imOpened or
			// openImFailed call closeChat again.
			if (!m_waitingForMessage) {
				// close(0) runs only on an open Im; this model is then removed as listener from
				// the Im and each service.
				if (isOmActive())
					m_im.close(0);
				m_im.removeImListener(this);
				m_ImService.removeImServiceListener(this);
				m_CommunityService.removeLoginListener(this);
				if (m_namesService != null)
					m_namesService.removeNamesServiceListener(this);
			} 
			else m_closeChatRequested = true;
	}
	private boolean isSelfChat()
	{
		// textReceived drops incoming text when this holds, so a self chat shows only the local
		// echo from sendMessage.
		return m_ourInfo.getId().equals(m_partnerInfo.getId());
	}
	public void imClosed(ImEvent event)
	{
		// A close also ends any pending open and clears the partner's typing indication in the
		// views.
		m_waitingForMessage = false;
		responseCleared();
	}
	synchronized public void removeImModelListener(ImModelListener listener)
	{
		Vector newList = (Vector)m_Listeners.clone();
		newList.removeElement (listener);
		m_Listeners = newList;
	}
	public STUser getPartner()
	{
		return m_partnerInfo;
	}
	private void refreshNickNames()
	{
		if (m_namesService != null) {
			m_partnerInfo.setNickName(m_namesService.getNickname(m_partnerInfo));
			m_ourInfo.setNickName(m_namesService.getNickname(m_ourInfo));
		}
	}
	public ChatMessage[] getChatTranscript() {
		ChatMessage[] chatTranscript = null;
		
		if (messagesList != null) {
			// Locking the Vector makes sizing and copying one step, so the array length matches
			// its contents.
			synchronized (messagesList)
			{
				chatTranscript = new ChatMessage[messagesList.size()];
				messagesList.copyInto(chatTranscript);
			}
		} else {
			chatTranscript = new ChatMessage[0];
		}
		return chatTranscript;

	}
	public void init()
	{
		// A non-originator leaves the Im as given and does not open it.
		if (m_originator) {
			m_im.open();
			m_waitingForMessage = true;
		}
	}
	
	public void textReceived(ImEvent imEvent)
	{
		if (isSelfChat())	return;
		messageReceived(false, imEvent.getText());
	}
	public void dataReceived(ImEvent imEvent)
	{
		int type = imEvent.getDataType();
		// Other data types, and unknown subtypes of this type, are ignored.
		if (type == RESPONSE_DATA_TYPE) {
			if(imEvent.getDataSubType() == RESPONSE_STARTED_DATA_SUB_TYPE)
				responseStarted();
			else
				if (imEvent.getDataSubType() == RESPONSE_CANCELED_DATA_SUB_TYPE) {
					responseCleared();
				}
		}
	}
	public void imReceived(ImEvent imEvent)
	{
		Im im = imEvent.getIm();
		// Only an Im of the same type from the current partner's id replaces the current one.
		if (im.getType() != m_im.getType())
			return;
		if (!im.getPartnerDetails().getId().equals(m_partnerInfo.getId())){
			return;
		}
		
		// Close the old Im if open before the model switches its listener to the new Im.
		if (isOmActive()) {
			m_im.close(0);
		}
		// An Im still opening keeps this listener: its imOpened or openImFailed clears
		// m_waitingForMessage, and imOpened sends the queued text.
		if (!m_waitingForMessage)
			m_im.removeImListener(this);
		m_im = im;
		m_im.addImListener(this);
		m_partnerInfo = im.getPartnerDetails();
	}
	private void responseCleared()
	{
		Enumeration enumeration = m_Listeners.elements();
		while(enumeration.hasMoreElements()) {
			ImModelListener listener = (ImModelListener)enumeration.nextElement();
			listener.responseCleared(m_partnerInfo);
		}
	}
    private void sendFailed(int reason)
    {
        // Iterates a copy of the listener list; the reason from openImFailed is passed through
        // unchanged.
        Vector newList = (Vector)m_Listeners.clone();
        for (Enumeration enumeration =newList.elements(); enumeration.hasMoreElements();) {
            ImModelListener component = (ImModelListener)enumeration.nextElement();
            component.sendFailed(reason);
        }
    }
}
