package com.pelrara.sametime.places;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A place on the places service, by name. It is the member with id 0 of itself and holds the
 * other members (sections, users, activities) as PlacesImpl learns of them, the state of the
 * subscriptions and the messages from members not known yet.
 */
public class Place extends PlaceMemberImpl {

	private String m_name;
	private String m_displayName;
	private int m_placeType;
	private short m_publishMode;
	private EncLevel m_requestedEncLevel;
	private EncLevel m_encLevel;
	private String m_password = "";
	private short m_creationMode;
	private boolean m_toStage;
	private boolean m_inPlace;
	private Channel m_channel;
	private Section m_mySection;
	private MyselfInPlace m_myself;

	private Vector m_placeListeners = new Vector(); // PlaceListener, copy-on-write
	private Hashtable m_members = new Hashtable(); // Integer memberId -> PlaceMember
	private Hashtable m_subscribed = new Hashtable(); // Integer memberId -> Integer cookie
	private Hashtable m_waiting = new Hashtable(); // Integer memberId -> Integer cookie
	private Hashtable m_messages = new Hashtable(); // Integer senderId -> Vector of IncomingMessage

	Place(STSession session, String name, String displayName, EncLevel encLevel, int placeType, short publishMode) {
		super(session, STCompPart.getUniqueId(), new Integer(0));
		m_name = name;
		m_displayName = displayName;
		m_requestedEncLevel = encLevel;
		m_encLevel = encLevel;
		m_placeType = placeType;
		m_publishMode = publishMode;
	}

	public Place getPlace() {
		return this;
	}

	public String getName() {
		return m_name;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public int getPlaceType() {
		return m_placeType;
	}

	public EncLevel getEncLevel() {
		return m_encLevel;
	}

	public boolean isInPlace() {
		return m_inPlace;
	}

	public Section getMySection() {
		return m_mySection;
	}

	public MyselfInPlace getMyselfInPlace() {
		return m_myself;
	}

	/** The server the place is on: the one this session is logged in to. */
	public STServer getServer() {
		CommunityService comm = (CommunityService) m_session.getCompApi("com.pelrara.sametime.community.STBase");
		return comm.getLogin().getServer();
	}

	public int getActivitiesNum() {
		int n = 0;
		for (Enumeration e = m_members.elements(); e.hasMoreElements();)
			if (e.nextElement() instanceof Activity)
				n++;
		return n;
	}

	public void addPlaceListener(PlaceListener listener) {
		synchronized (this) {
			Vector v = (Vector) m_placeListeners.clone();
			v.addElement(listener);
			m_placeListeners = v;
		}
		addPlaceMemberListener(listener);
	}

	public void removePlaceListener(PlaceListener listener) {
		synchronized (this) {
			Vector v = (Vector) m_placeListeners.clone();
			v.removeElement(listener);
			m_placeListeners = v;
		}
		removePlaceMemberListener(listener);
	}

	/**
	 * Enters the place.
	 * @param password the place's password
	 * @param creationMode 0 to create the place, 1 to join it as it is
	 * @param toStage whether to enter on the stage
	 */
	public void enter(String password, short creationMode, boolean toStage) {
		m_password = password;
		m_creationMode = creationMode;
		m_toStage = toStage;
		enter();
	}

	/** Enters again as the last enter did. */
	public void enter() {
		sendEvent(new PlaceEvent(this, PlaceEvent.ENTER));
	}

	public void close() {
		sendEvent(new PlaceEvent(this, PlaceEvent.LEAVE, m_placeId, 0));
	}

	public void addActivity(int type, byte[] data) {
		sendEvent(new PlaceEvent(this, PlaceEvent.ADD_ACTIVITY, m_placeId, type, data));
	}

	public void invite15User(STUser user, String text, boolean auto) {
		sendEvent(new PlaceEvent(this, PlaceEvent.INVITE_15_USER, m_placeId, user, text, auto));
	}

	public void addAllowedUsers(STUser[] users) {
		sendEvent(new PlaceEvent(this, PlaceEvent.ADD_ALLOWED_USERS, m_placeId, users));
	}

	public void removeAllowedUsers(STUser[] users) {
		sendEvent(new PlaceEvent(this, PlaceEvent.REMOVE_ALLOWED_USERS, m_placeId, users));
	}

	/**
	 * A new listener also gets the sections and activities known so far.
	 */
	protected void sendSnapshot(PlaceMemberListener listener) {
		super.sendSnapshot(listener);
		PlaceListener l = (PlaceListener) listener;
		for (Enumeration e = ((Hashtable) m_members.clone()).elements(); e.hasMoreElements();) {
			Object m = e.nextElement();
			if (m instanceof Section)
				l.sectionAdded(new PlaceEvent(this, PlaceEvent.SECTION_ADDED, (Section) m));
			else if (m instanceof Activity)
				l.activityAdded(new PlaceEvent(this, PlaceEvent.ACTIVITY_ADDED, (Activity) m));
		}
	}

	public void processPlacesEvent(PlacesEvent event) {
		if (!(event instanceof PlaceEvent)) {
			super.processPlacesEvent(event);
			return;
		}
		PlaceEvent ev = (PlaceEvent) event;
		ev.setSource(this);
		switch (ev.getId()) {
		case PlaceEvent.ENTERED:
			m_inPlace = true;
			m_name = ev.getPlaceName();
			m_displayName = ev.getDisplayName();
			m_placeType = ev.getType();
			m_toStage = ev.getToStage();
			break;
		case PlaceEvent.ENTER_FAILED:
		case PlaceEvent.LEFT:
			m_inPlace = false;
			m_members.clear();
			m_subscribed.clear();
			m_waiting.clear();
			m_messages.clear();
			break;
		}
		for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
			PlaceListener l = (PlaceListener) e.nextElement();
			switch (ev.getId()) {
			case PlaceEvent.ENTERED: l.entered(ev); break;
			case PlaceEvent.ENTER_FAILED: l.enterFailed(ev); break;
			case PlaceEvent.LEFT: l.left(ev); break;
			case PlaceEvent.ACTIVITY_ADDED: l.activityAdded(ev); break;
			case PlaceEvent.ACTIVITY_REMOVED: l.activityRemoved(ev); break;
			case PlaceEvent.ADD_ACTIVITY_FAILED: l.addActivityFailed(ev); break;
			case PlaceEvent.SECTION_ADDED: l.sectionAdded(ev); break;
			case PlaceEvent.SECTION_REMOVED: l.sectionRemoved(ev); break;
			case PlaceEvent.ADD_ALLOWED_USERS_FAILED: l.addAllowedUsersFailed(ev); break;
			case PlaceEvent.REMOVE_ALLOWED_USERS_FAILED: l.removeAllowedUsersFailed(ev); break;
			case PlaceEvent.INVITE_15_USER_FAILED: l.invite15UserFailed(ev); break;
			}
		}
		ev.setConsumed(true);
	}

	// ---------------------------------------------------------------- for PlacesImpl

	Integer getPlaceId() {
		return m_placeId;
	}

	Channel getChannel() {
		return m_channel;
	}

	void setChannel(Channel channel) {
		m_channel = channel;
	}

	EncLevel getRequestedEncLevel() {
		return m_requestedEncLevel;
	}

	void setEncLevel(EncLevel encLevel) {
		m_encLevel = encLevel;
	}

	String getPassword() {
		return m_password;
	}

	boolean getToStage() {
		return m_toStage;
	}

	int getPublishMode() {
		return m_publishMode;
	}

	int getCreationMode() {
		return m_creationMode;
	}

	/** My section is the known member of that id, else a new section of it. */
	void setMySection(Integer sectionId) {
		PlaceMember m = getMember(sectionId);
		if (!(m instanceof Section)) {
			m = new Section(m_session, this, sectionId, 0);
			addMember(m);
		}
		m_mySection = (Section) m;
	}

	void setMyself(Integer memberId) {
		CommunityService comm = (CommunityService) m_session.getCompApi("com.pelrara.sametime.community.STBase");
		m_myself = new MyselfInPlace(m_session, memberId, this, m_mySection, comm.getLogin().getMyUserInstance());
		addMember(m_myself);
	}

	/** The member of that id; 0 is the place itself. */
	PlaceMember getMember(Integer id) {
		if (id.intValue() == 0)
			return this;
		return (PlaceMember) m_members.get(id);
	}

	void addMember(PlaceMember member) {
		m_members.put(member.getMemberId(), member);
	}

	PlaceMember removeMember(Integer id) {
		return (PlaceMember) m_members.remove(id);
	}

	void addWaitingSubscriber(Integer id, int cookie) {
		m_waiting.put(id, new Integer(cookie));
	}

	/** The cookie of the pending subscription; -1 if there is none. */
	int getWaitingSubscriber(Integer id) {
		Integer cookie = (Integer) m_waiting.get(id);
		return cookie == null ? -1 : cookie.intValue();
	}

	int removeWaitingSubscriber(Integer id) {
		Integer cookie = (Integer) m_waiting.remove(id);
		return cookie == null ? -1 : cookie.intValue();
	}

	boolean isWaitingSubscriber(Integer id) {
		return m_waiting.containsKey(id);
	}

	void addSubscriber(Integer id, int cookie) {
		m_subscribed.put(id, new Integer(cookie));
	}

	void removeSubscriber(Integer id) {
		m_subscribed.remove(id);
	}

	boolean isSubscribed(Integer id) {
		return m_subscribed.containsKey(id);
	}

	/** Takes the messages kept for that sender; an empty list when there are none. */
	Vector getMessages(Integer senderId) {
		Vector v = (Vector) m_messages.remove(senderId);
		return v == null ? new Vector() : v;
	}

	/**
	 * Keeps a message until its sender is known.
	 * @return true if messages of that sender were kept already
	 */
	boolean addMessage(IncomingMessage message) {
		Vector v = (Vector) m_messages.get(message.getSenderId());
		boolean had = v != null;
		if (!had)
			m_messages.put(message.getSenderId(), v = new Vector());
		v.addElement(message);
		return had;
	}
}
