/*
 * Backs a text chat window with a Sametime place: it creates or joins the place, tracks who is in
 * it, relays text, and reports every state change to the registered ConfModelListener objects. The
 * three constructors cover three cases: starting a new chat under a generated place name, joining
 * a meeting described by a MeetingInfo, or holding an incoming Invitation until acceptInvitation
 * or declineInvitation is called. Callbacks from the place, section, login, names and inviter
 * update shared state, then fan the change out to listeners. That state is the participant table,
 * the optional transcript, and flags such as m_confCreated and m_isReconnecting. Invitations
 * requested before the place is entered are queued and sent from entered(), and upgradeToMeeting
 * hands the chat over to a MeetingHandler.
 */
package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.chatui.ChatConstants;
import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.ChatUIComp;
import com.pelrara.sametime.chatui.MeetingHandler;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.chatui.ServerAttributes;
import com.pelrara.sametime.chatui.ServerWatcher;
import com.pelrara.sametime.chatui.invitation.Invitation;
import com.pelrara.sametime.chatui.invitation.InvitationManager;
import com.pelrara.sametime.chatui.invitation.Inviter;
import com.pelrara.sametime.chatui.invitation.InviterListener;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.names.NamesEvent;
import com.pelrara.sametime.names.NamesService;
import com.pelrara.sametime.names.NamesServiceListener;
import com.pelrara.sametime.places.MyMsgListener;
import com.pelrara.sametime.places.MyselfEvent;
import com.pelrara.sametime.places.Place;
import com.pelrara.sametime.places.PlaceEvent;
import com.pelrara.sametime.places.PlaceListener;
import com.pelrara.sametime.places.PlaceMember;
import com.pelrara.sametime.places.PlaceMemberEvent;
import com.pelrara.sametime.places.PlacesService;
import com.pelrara.sametime.places.SectionEvent;
import com.pelrara.sametime.places.SectionListener;
import com.pelrara.sametime.places.UserInPlace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PlacesModelImpl implements ConfModel, PlaceListener, SectionListener, MyMsgListener, LoginListener, InviterListener, NamesServiceListener {
	private STSession m_session;
	private CommunityService m_commService;
	private PlacesService m_placesService;
	private NamesService m_namesService;
	private Place m_place;
	private MeetingInfo m_confInfo;
	/**
	 * Set to false by the new-chat and invitation constructors and back to true in entered().
	 * While it is false, both invite methods queue users instead of sending.
	 */
	private boolean m_confCreated = true;            // 现在开会了吗？
	private boolean m_isViewEnabled = true;
	/**
	 * Copied from the logout event in loggedOut. When true, left() keeps the place and loggedIn
	 * re-enters it instead of checking the user instance.
	 */
	private boolean m_isReconnecting;           // 是否在重新连接
	/**
	 * Fixed at construction and never updated afterwards.
	 */
	private boolean m_isEncrypted;            // 一开始是加密的吗？
	/**
	 * Set by upgradeToMeeting, after which attributeChanged ignores REQUESTED_ACTIVITIES. Nothing
	 * here sets it back to false.
	 */
	private boolean m_inUpgrade;

	/**
	 * Users queued by inviteToConference or the new-chat constructor before entry. entered() sends
	 * them with m_inviteText and then clears the queue.
	 */
	private Vector m_peopleToInvite = new Vector();
	/**
	 * Users queued by autoInviteToConference before entry, each sent separately once entered()
	 * runs.
	 */
	private Vector m_peopleToAutoInvite = new Vector();
	private String m_inviteText;
	/**
	 * Maps each participant's STLoginId to the STUser from the section event. Filled by
	 * usersEntered and emptied by userLeft.
	 */
	private Hashtable m_peopleList = new Hashtable();
	private STUserInstance m_myUserInstance = null;
	private Vector m_Listeners = new Vector();
	/**
	 * Stays null unless transcript saving is on, so every reader checks for null first.
	 */
	private Vector m_messagesList;                        //聊天历史
	private boolean m_inInvitation = false;
	/**
	 * Set only when isMeetingEnabled is asked before the place is entered. entered() then pushes
	 * one toolsEnabled notice and clears the flag.
	 */
	private boolean m_waitingForTools = false;
	private InvitationManager m_inviteManager;
	private ServerWatcher m_serverWatcher;
	/**
	 * Set only by the invitation constructor. acceptInvitation and declineInvitation dereference
	 * it.
	 */
	private Invitation m_invitation;
	private final static int RESPONSE_STARTED_DATA_TYPE = 1;
	
	/*
	 * 构造方法
	 */
	
	public PlacesModelImpl(STSession session, String displayName, EncLevel encLevel, STUser[] invitees, String inviteText) {
		m_isReconnecting = false;//是否在重新连接
		m_inUpgrade = false;//是否在升级
		m_session = session;
		// True only when the requested level is not lower than ENC_LEVEL_ALL.
		m_isEncrypted = !encLevel.isLower(EncLevel.ENC_LEVEL_ALL);//完全加密
		

		m_placesService = (PlacesService) session.getCompApi("com.pelrara.sametime.places.PlacesComp");
		m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
		// Captured now so that createUniqueName can use it below and loggedIn can later compare
		// instance ids.
		m_myUserInstance = m_commService.getLogin().getMyUserInstance();
		m_commService.addLoginListener(this);

		m_namesService = (NamesService) session.getCompApi("com.pelrara.sametime.names.NamesComp");
		// The names service is optional here. When it is absent, usersEntered stores users without
		// nickname or delimiter updates.
		if (m_namesService != null){
			m_namesService.addNamesServiceListener(this);
		}
		
		// 获得其他服务
		ChatUIComp chatUIComp = (ChatUIComp) session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		m_inviteManager = chatUIComp.getInvitationManager();
		m_serverWatcher = chatUIComp.getServerWatcher();
		// 添加邀请者
		addToInvitation(invitees);
		m_inviteText = inviteText;
		
		// create place and initiate an enter request
		m_confCreated = false;
		// The name is the login id followed by the current millisecond count, so login id "u1" at
		// time 1234 gives "u11234".
		String placeName = createUniqueName();
		m_place = m_placesService.createPlace(placeName, displayName, encLevel, 0, (short) 2);
		m_place.addPlaceListener(this);
		// Entry completes asynchronously through entered() or enterFailed(); until then m_place
		// exists but is not in place.
		m_place.enter("", (short) 0, true);

		// Built with an empty password and server name. entered() later fills in the server name
		// from the actual place.
		m_confInfo =
			new MeetingInfo(MeetingTypes.ST_CHAT_MEETING,
				displayName,
				encLevel,
				placeName,
				"",
				"",
				chatUIComp.getSSLPort(),
				chatUIComp.getMeetingURL());
		
		// A Vector of initial capacity 50; it still grows past that.
		if (chatUIComp.getSaveTranscriptMode()) {
			m_messagesList = new Vector(50);
		}        	
	}

	/**
	 * Joins an existing meeting, so m_confCreated stays true and invitations go out at once.
	 * m_namesService is not looked up here, so nicknames are not applied.
	 */
	public PlacesModelImpl(STSession session, MeetingInfo meetingInfo) {
		m_isReconnecting = false;

		m_confInfo = meetingInfo;
		m_session = session;

		m_isEncrypted = !m_confInfo.getEncLevel().isLower(EncLevel.ENC_LEVEL_ALL);

		m_placesService = (PlacesService) session.getCompApi("com.pelrara.sametime.places.PlacesComp");
		m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
		m_myUserInstance = m_commService.getLogin().getMyUserInstance();
		m_commService.addLoginListener(this);

		// 获得Watcher
		ChatUIComp chatUIComp = (ChatUIComp) session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		m_inviteManager = chatUIComp.getInvitationManager();
		m_serverWatcher = chatUIComp.getServerWatcher();
		m_confCreated = true;
		m_inInvitation = false;
		// create place and initiate an enter request
		m_place =
			m_placesService.createPlace(
				m_confInfo.getPlaceName(),
				m_confInfo.getDisplayName(),
				m_confInfo.getEncLevel(),
				0,
				(short) 2);
		m_place.addPlaceListener(this);
		// Enters with the meeting's own password, unlike the empty one used for a new chat.
		m_place.enter(m_confInfo.getPassword(), (short) 1, true);
		// save chat transcript?
		if (chatUIComp.getSaveTranscriptMode()) {
			m_messagesList = new Vector(50);
		}
	}

	/**
	 * Creates no place: m_place stays null until acceptInvitation. Until then sendMessage and the
	 * capability queries do nothing or return false.
	 */
	public PlacesModelImpl(STSession session, Invitation invitation) {
		m_invitation = invitation;
		m_confInfo = invitation.getMeetingInfo();
		m_isReconnecting = false;

		m_session = session;
		m_isEncrypted = !m_confInfo.getEncLevel().isLower(EncLevel.ENC_LEVEL_ALL);

		m_placesService = (PlacesService) session.getCompApi("com.pelrara.sametime.places.PlacesComp");
		m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
		m_myUserInstance = m_commService.getLogin().getMyUserInstance();
		m_commService.addLoginListener(this);

		// 获得其他服务
		ChatUIComp chatUIComp = (ChatUIComp) session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		m_inviteManager = chatUIComp.getInvitationManager();
		m_serverWatcher = chatUIComp.getServerWatcher();

		m_confCreated = false;
		m_inInvitation = true;
		// save chat transcript?
		if (chatUIComp.getSaveTranscriptMode()) {
			m_messagesList = new Vector(50);
		}            
	}
	/*
	 * 方法
	 */
	// 添加ConfModelListener
	public void addConfModelListener(ConfModelListener listener) {
		// There is no duplicate check, so a listener added twice is notified twice.
		m_Listeners.addElement(listener);
	}
	// 添加活动失败
	public void addActivityFailed(PlaceEvent event) {
	// do nothing
	}
	public void activityAdded(PlaceEvent event) {
		// do nothing, not interested
	}
	public void activityRemoved(PlaceEvent event) {
		// do nothing, not interested
	}
	public void sectionAdded(PlaceEvent event) {
		// do nothing, not interested
	}
	public void sectionRemoved(PlaceEvent event) {
		// do nothing, not interested
	}
	// 加入失败
	public void addAllowedUsersFailed(PlaceEvent event) {
		// do nothing, not interested
	}
	// 加入失败
	public void addAllowedUsersFailed(SectionEvent event) {
		// do nothing, not interested
	}
	// 自动邀请到会议
	public synchronized void autoInviteToConference(STUser user) {
		// Once the place exists, each user gets a separate Inviter with both boolean flags true.
		// Before that, the user is queued and entered() replays this method.
		if (m_confCreated) {
			Inviter i = m_inviteManager.createInviter();
			i.setListener(this);
			STUser[] users = new STUser[1];
			users[0] = user;
			i.invite(m_confInfo, "", users, true, true);
		} else {
			// add to list of people to auto invite
			m_peopleToAutoInvite.addElement(user);
		}
	}
	// 属性改变
	public void attributeChanged(PlaceMemberEvent event) {
		// Only REQUESTED_ACTIVITIES changes are handled, and only before an upgrade has started.
		int attrKey = event.getAttributeKey();
		int displayVal;
		if (attrKey == ChatConstants.REQUESTED_ACTIVITIES && !m_inUpgrade) {
			Vector data = new Vector();
			String dataStr = event.getAttribute().getString();
			// The attribute is a comma-separated list of numbers. For example, "1,3" becomes [1,
			// 3] and is passed to upgradeToMeeting(data, false).
			StringTokenizer tokenizer = new StringTokenizer(dataStr, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// check if token is a number
				try {
					Integer.parseInt(token);
				} catch (NumberFormatException nfe) {
					// invalid number
					nfe.printStackTrace();
					// A single bad token such as "x" in "1,x" aborts the whole request, so no
					// upgrade starts. An empty string yields no tokens and an empty list.
					return;
				}
				displayVal = Integer.parseInt(token);
				data.addElement(new Integer(displayVal));
			}
			upgradeToMeeting(data, false);
		} else {
			return;
		}
	}
	// 属性被移除
	public void attributeRemoved(PlaceMemberEvent event) {
		// do nothing, not interested
	}    
	// Team Room 消息接收
	public void textReceived(MyselfEvent event) {
		PlaceMember sender = event.getSender();
		// Text from senders that are not UserInPlace is dropped.
		if (sender instanceof UserInPlace) {
			STId stId = ((UserInPlace) sender).getLoginId();
			// This is null when the sender was never recorded by usersEntered. The message is
			// still built and delivered with a null user.
			STUser stUser = (STUser) m_peopleList.get(stId);
			//是否是我自己发的
			boolean fromMe = stId.equals(m_myUserInstance.getLoginId());
			ChatMessage chatMsg = new ChatMessage(stUser, event.getText(), fromMe);
			Enumeration e = m_Listeners.elements();
			if (m_messagesList != null) {
				// The message is stored in the transcript before any listener sees it.
				m_messagesList.addElement(chatMsg);                    
			}
			while (e.hasMoreElements()) {
				ConfModelListener l = (ConfModelListener) e.nextElement();
				l.messageReceived(chatMsg);
			}
		}
	}
	// Team Room 数据接收
	public void dataReceived(MyselfEvent event) {
		//do nothing; only sends and receives text
	} 
	// 加密模式改变
	protected void encryptionModeChanged(boolean isEncrypted) {
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			l.encryptionModeChanged(isEncrypted);
		}
	}
	// 获得Chat记录
	public ChatMessage[] getChatTranscript() {
		// Returns a copy taken under the transcript's lock, so later additions do not affect the
		// caller. When transcripts are off, it returns an empty array rather than null.
		ChatMessage[] msgList2;
		if (m_messagesList != null) {        
			synchronized (m_messagesList) {
				msgList2 = new ChatMessage[m_messagesList.size()];
				m_messagesList.copyInto(msgList2);
			}
		} else {
			msgList2 = new ChatMessage[0];
		}
		return msgList2; 
	}
	// 获得Comm Session
	public STSession getSession() {
		return m_session;
	}
	// 获得Team Room
	public Place getPlace() {
		return m_place;
	}
	// 获得会议信息
	public MeetingInfo getConfInfo() {
		return m_confInfo;
	}
	// 邀请用户失败
	public void invite15UserFailed(PlaceEvent event) {
		// Notify listeners
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			// Reuses the invitationDeclined notice, passing the event's user and reason code.
			l.invitationDeclined(event.getUser(), event.getReason());
		}
	}
	// Enter Place
	public void enterFailed(PlaceEvent event) {
		// Clearing m_place turns sendMessage and the response-attribute methods into no-ops.
		m_place = null;
		sendFailed(event.getReason());
		enableSendMessage(false);
	}
	// usersEntered
	public synchronized void usersEntered(SectionEvent event) {
		UserInPlace list[] = event.getUsers();
		for (int i = 0; i < list.length; i++) {
			// get sametime handle of user
			STLoginId stId = list[i].getLoginId();
			STUser user = list[i];
			// if we have a name server then set nickname and namedelimiter
			if (m_namesService != null) {
				// Nickname and delimiter are set before the user is stored, so listeners see the
				// final display form.
				user.setNickName(m_namesService.getNickname(user));
				user.setNameDelimiter(m_namesService.getNameDelimiter());
			}
			// add user to list of people in conference
			m_peopleList.put(stId, user);
			// Notify listeners
			Enumeration en = m_Listeners.elements();
			while (en.hasMoreElements()) {
				ConfModelListener l = (ConfModelListener) en.nextElement();
				l.userEntered(user);
			}
		}
	}
	// 发送失败
	public void sendFailed(PlaceMemberEvent event) {
		// do nothing
	}
	// 改变属性失败
	public void changeAttributeFailed(PlaceMemberEvent event) {
		// do nothing
	}
	// 查询属性
	public void queryAttrContentFailed(PlaceMemberEvent event) {
		// do nothing
	}
	// Team Place Listener 处理部分
	// LeftPanel 
	public void left(PlaceEvent event) {
		// During a reconnect the place and its listener are kept so loggedIn can re-enter.
		// Otherwise the reference is dropped.
		if (!m_isReconnecting) {
			// if we were not looking for a reconnect remove place listener and nullify reference.
			m_place.removePlaceListener(this);
			m_place = null;
			int reason = event.getReason();
			// A reason of 0 produces no failure notice; sending is disabled either way.
			if (reason != 0) sendFailed(reason);
		}
		enableSendMessage(false);
	}
	// 登出处理，记录是否在重新连接
	public void loggedOut(LoginEvent event) {
		m_isReconnecting = event.isReconnecting();
		enableSendMessage(false);
	}
	// 名称分隔符改变
	public void nameDelimiterChanged(NamesEvent event) {
		// Iterates a clone so that a concurrent usersEntered or userLeft cannot disturb the
		// enumeration. Every stored user gets the new delimiter.
		Hashtable htClone = (Hashtable) m_peopleList.clone();
		Enumeration elements = htClone.elements();
		while (elements.hasMoreElements()) {
			((STUser) elements.nextElement()).setNameDelimiter(event.getNameDelimiter());
		}
	}
	// 用户离开
	public synchronized void userLeft(SectionEvent event) {
		STUserInstance user = event.getUser();
		// remove user from list of participants in conference
		STUser remUser = (STUser) m_peopleList.remove(user.getLoginId());
		// Only a debug assertion: a user missing from the table still triggers userLeft notices.
		Debug.stAssert(remUser != null);
		// Notify listeners
		Enumeration en = m_Listeners.elements();
		while (en.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) en.nextElement();
			l.userLeft(user);
		}
	}
	// 会议消息处理
	// loggedIn
	public void loggedIn(LoginEvent event) {
		// reestablish place if in middle of reconnect
		if (m_isReconnecting) {
			// Re-enters the retained place with the no-argument enter and re-enables sending. The
			// instance check below is skipped on this path.
			if (m_place != null) {
				m_place.enter();
				enableSendMessage(true);
			}
			m_isReconnecting = false;
			return;
		}

		// close the chat if the user instance has changed
		STId lastInstanceId = m_myUserInstance.getId();
		STId newInstanceId = m_commService.getLogin().getMyUserInstance().getId();
		// A login that produced a different user instance closes the chat.
		if (!newInstanceId.equals(lastInstanceId)) {
			closeChat();
		}

		// get new user instance
		m_myUserInstance = m_commService.getLogin().getMyUserInstance();
	}
	// 启用或禁用消息发送
	protected void enableSendMessage(boolean bEnable) {
		// Stored for isViewEnabled before the listeners are told.
		m_isViewEnabled = bEnable;        
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			l.enableSendMessage(bEnable);
		}        
	}
	// 生成唯一的Place名称
	private String createUniqueName() {
		// Depends on m_myUserInstance, which the new-chat constructor sets before calling this.
		String uName = m_myUserInstance.getLoginId().getId();
		return uName + System.currentTimeMillis();
	}
	// handle "upgrade" placemember attribute 升级
	public void upgradeToMeeting(Vector tools, boolean wasInitiator) {
		// The flag is set first, so it stays set even when the chat-type check below returns
		// early.
		m_inUpgrade = true;
		MeetingTypes meetingType = ChatConstants.getMeetingType(tools);
		// ChatConstants.getMeetingType maps the tool list to a meeting type. A result of plain
		// chat ends the upgrade after only a debug line.
		if (meetingType.equals(MeetingTypes.ST_CHAT_MEETING)) {
			// upgrading to a chat is currently NOT supported
			Debug.println("MODEL: UPGRADE TO CONFERENCE?");
			return;
		}

		// Copy Meeting info object
		MeetingInfo myMeetingInfo =
			new MeetingInfo(meetingType,
				m_confInfo.getDisplayName(),
				m_confInfo.getEncLevel(),
				m_confInfo.getPlaceName(),
				m_confInfo.getPassword(),
				m_confInfo.getServerName(),
				m_confInfo.getSSLPort(),
				m_confInfo.getURL());

		// create the meeting handler and enter a meeting
		new MeetingHandler(myMeetingInfo, m_session, m_place, getChatTranscript(), tools, wasInitiator);
		enableSendMessage(false);
		notifySwitchToMeeting(myMeetingInfo);
	}
	// 通知切换到会议
	private void notifySwitchToMeeting(MeetingInfo meetingInfo) {
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			l.switchToMeeting(meetingInfo);
		}
	}
	// 聊天的Model
	// 添加向这个邀请者参与
	protected void addToInvitation(STUser[] invitees) {
		// Appends in order without removing duplicates.
		for (int i = 0; i < invitees.length; i++) {
			m_peopleToInvite.addElement(invitees[i]);
		}
	}
	// 接受邀请
	public void acceptInvitation() {
		// is model in invitation??
		Debug.stAssert(m_inInvitation);
		m_invitation.accept();
		// The place is created only now, from the invitation's meeting info, and entered with its
		// password.
		m_place =
			m_placesService.createPlace(
				m_confInfo.getPlaceName(),
				m_confInfo.getDisplayName(),
				m_confInfo.getEncLevel(),
				0,
				(short) 2);
		m_place.addPlaceListener(this);
		m_place.enter(m_confInfo.getPassword(), (short) 1, true);
		// The view is shown right away, before entered() confirms entry.
		requestShowView(true);
		m_inInvitation = false;
	}

	public void declineInvitation() {
		Debug.stAssert(m_inInvitation);
		m_invitation.decline(0);
		m_inInvitation = false;
	}

	public void addToTranscript(ChatMessage[] chatMsg) {
		// Transcript additions are silently ignored when transcripts are off.
		if (m_messagesList != null) {
			synchronized (m_messagesList) {
				for (int i = 0; i < chatMsg.length; i++) {
					m_messagesList.addElement(chatMsg[i]);    
				}
			}
		}
	}
	// 移除
	public void removeConfModelListener(ConfModelListener listener) {
		m_Listeners.removeElement(listener);
	}
	// 移除属性失败
	public void removeAttributeFailed(PlaceMemberEvent event) {
		// do nothing
	}    
	// 移除允许用户失败
	public void removeAllowedUsersFailed(SectionEvent event) {
		// do nothing
	}
	// 移除允许用户失败
	public void removeAllowedUsersFailed(PlaceEvent event) {
		// do nothing
	}
	// 请求移到前面
	public void requestToFront() {
		Enumeration en = m_Listeners.elements();
		while (en.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) en.nextElement();
			l.toFront();
		}
	}
	// 请求显示视图
	public void requestShowView(boolean show) {
		Enumeration en = m_Listeners.elements();
		while (en.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) en.nextElement();
			l.setVisible(show);
		}
	}
	// 名称改变
	public void nameChanged(NamesEvent event) {
		// Iterates a clone of the table and updates only the first user whose id matches the
		// event's user.
		Hashtable htClone = (Hashtable) m_peopleList.clone();
		Enumeration el = htClone.elements();
		while (el.hasMoreElements()) {
			STUser user = (STUser) el.nextElement();

			if (user.getId().equals(event.getUser().getId())) {
				user.setNickName(event.getUser().getNickName());
				break;

			}
		}
	}
	// 关闭Model
	public void closeChat() {
		// Unregisters from every service before closing the place. It also runs from loggedIn when
		// the user instance changes.
		if (m_namesService != null){
			m_namesService.removeNamesServiceListener(this);
		}
        if (m_commService != null) {
            m_commService.removeLoginListener(this);
        }
        if (m_place != null) {
            m_place.removePlaceListener(this);
            m_place.close();
            m_place = null;
        }
        // Hides the view even when there was no place to close.
        requestShowView(false);
	}
	// 发送失败通知
	protected void sendFailed(int reason) {
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			l.sendFailed(reason);
		}
	}
	// 获得是否被加密
	public boolean isEncrypted() {
		return m_isEncrypted;
	}

	/*
	 * Model
	 */
	
	// Model 发送消息
	public void sendMessage(String msg) {
		// Text is dropped without notice when there is no place.
		if (m_place != null) {
			m_place.getMySection().sendText(msg);
		}
	}
	// Model 发给别人消息说我正在响应状态
	public void sendResponseStarted(){
                if(m_place!=null){
                   STExtendedAttribute attribute = 
                        new STExtendedAttribute(ChatConstants.USER_STARTED_RESPONSE);
                   // This attribute key marks this member as responding. sendResponseCleared removes
                   // the same key, so both must stay in step.
                   m_place.getMyselfInPlace().changeAttribute(attribute);
                }
	}
	// Model
	// 看是否支持会议
	public boolean isMeetingEnabled() {
		// Server attributes exist only after entry and once the watcher knows the server.
		// Otherwise the result is false.
		if (m_place != null && m_place.isInPlace()) {
			ServerAttributes serverAttr = m_serverWatcher.getServerAttributes(m_place.getServer());
			if (serverAttr != null) {
				return serverAttr.isMeetingEnabled();
			} else {
				return false;
			}
		} else {
			// 当还没在Place上并无服务器特性锁住
			m_waitingForTools = true;
			return false;
		}
	}
	// Model
	public boolean isAudioEnabled() {
		// Same checks as isMeetingEnabled, but an early query is not remembered.
		if (m_place != null && m_place.isInPlace()) {
			ServerAttributes serverAttr = m_serverWatcher.getServerAttributes(m_place.getServer());
			if (serverAttr != null) {
				return serverAttr.isAudioEnabled();
			} else {
				return false;
			}
		} else {
			// no attributes until place is entered
			return false;
		}
	}
	// Model
	public boolean isAudioBridgeEnabled() {
		// Same pattern: false before entry or when the server has no known attributes.
		if (m_place != null && m_place.isInPlace()) {
			ServerAttributes serverAttr = m_serverWatcher.getServerAttributes(m_place.getServer());
			if (serverAttr != null) {
				return serverAttr.isAudioBridgeEnabled();
			} else {
				return false;
			}
		} else {
			// 当还没在Place上并无服务器特性锁住
			return false;
		}
	}
	
	// Model
	public boolean isViewEnabled() {
		return m_isViewEnabled;
	}
	// Model 清除我正在响应的状态
	public void sendResponseCleared(){
            if(m_place!=null){
                m_place.getMyselfInPlace().removeAttribute(ChatConstants.USER_STARTED_RESPONSE);
            }
	}
	// Model
	public synchronized STUser[] getPeople() {
		// Builds the snapshot under the model's lock, so its size matches the table. Order follows
		// Hashtable enumeration, not entry order.
		STUser userArray[] = new STUser[m_peopleList.size()];
		Enumeration elements = m_peopleList.elements();
		int i = 0;
		while (elements.hasMoreElements()) {
			userArray[i++] = (STUser) elements.nextElement();
		}
		return userArray;
	}
	// Model
	public synchronized void inviteToConference(STUser[] users, String hist) {
		if (m_confCreated) {
			// Users already in the room are filtered out before one Inviter is sent to the rest
			// with both boolean flags false.
			STUser current[] = removeParticipants(users);
			Inviter i = m_inviteManager.createInviter();
			i.setListener(this);
			i.invite(m_confInfo, hist, current, false, false);
		} else {
			// add to list of people to invite
			addToInvitation(users);
		}
	}
	// models
	public boolean isVideoEnabled() {
		if (m_place != null && m_place.isInPlace()) {
			ServerAttributes serverAttr = m_serverWatcher.getServerAttributes(m_place.getServer());
			if (serverAttr != null) {
				return serverAttr.isVideoEnabled();
			} else {
				return false;
			}
		} else {
			// no attributes until place is entered
			return false;
		}
	}
	// Model
	protected void toolsEnabled(ServerAttributes serverAttr) {
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			l.toolsEnabled(serverAttr);
		}
	}
	// Model
	private STUser[] removeParticipants(STUser[] users) {
		Vector newUserList = new Vector();

		for (int i = 0; i < users.length; i++) {
			// Hashtable.contains compares against values, the stored STUser objects. For example,
			// [a, b] with a present yields [b].
			if (!m_peopleList.contains(users[i])) {
				newUserList.addElement(users[i]);
			}
		}
		STUser a[] = new STUser[newUserList.size()];
		newUserList.copyInto(a);
		return a;
	}
	// Invite
	public void invitationDeclined(Inviter inviter, STUser user, int reason) {
		// Notify listeners
		Enumeration e = m_Listeners.elements();
		while (e.hasMoreElements()) {
			ConfModelListener l = (ConfModelListener) e.nextElement();
			l.invitationDeclined(user, reason);
		}
	}
	// Invite 
	public void invitationToOldClient(Inviter inviter, STUser user) {
		// Falls back to a place-level invite that reuses the inviter's text and auto-invite flag.
		// It relies on m_place being non-null.
		m_place.invite15User(user, inviter.getInviteText(), inviter.getAutoInvite());
	}
	// Chat
	// Enter Place
	public void entered(PlaceEvent event) {
		// get place
		Place place = event.getPlace();

		// add space listener
		place.getMySection().addSectionListener(this);

		// get server the place is installed on
		STServer server = place.getServer();

		// get attributes of server
		m_serverWatcher.addServer(server);
		// Fills the server name that the new-chat constructor left empty, so later invitations and
		// upgrades carry it.
		m_confInfo.setServerName(server.getName());

		// advertise when entering. No data value for now
		place.addActivity(ChatConstants.ST_CHAT_ACTIVITY, null);

		// show the chatwindow
		requestShowView(true);

		// enable message sending
		enableSendMessage(true);

		// can invite now that conf created
		synchronized (PlacesModelImpl.this) {
			// The update runs under the model's lock, so an invite arriving concurrently either
			// sees true or is already in a queue drained below. The calls below re-acquire the
			// same reentrant lock.
			m_confCreated = true;
			// is the list of invitees ready?
			if (!m_peopleToInvite.isEmpty()) {
				// convert to array of STUser's
				STUser[] inList = new STUser[m_peopleToInvite.size()];
				for (int i = 0; i < inList.length; i++) {
					inList[i] = (STUser) m_peopleToInvite.elementAt(i);
				}
				// m_confCreated is already true, so this sends immediately, skipping anyone
				// already present. The queue is cleared only after sending.
				inviteToConference(inList, m_inviteText);
				m_peopleToInvite.removeAllElements();
			}
			// is the list of auto invitees ready?
			if (!m_peopleToAutoInvite.isEmpty()) {
				for (int j = 0; j < m_peopleToAutoInvite.size(); j++) {
					// Each queued user now takes the immediate-send branch of
					// autoInviteToConference.
					autoInviteToConference((STUser) m_peopleToAutoInvite.elementAt(j));
				}
				m_peopleToAutoInvite.removeAllElements();
			}
		}
		
                //add message listeners
                place.getMyselfInPlace().addMyMsgListener(this);
                
		// find out if tools are enabled
		if (m_waitingForTools) {
			// This can pass null to listeners when the watcher has no attributes yet for this
			// server.
			toolsEnabled(m_serverWatcher.getServerAttributes(server));
			m_waitingForTools = false;
		}            
	}

	
}
