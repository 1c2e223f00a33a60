/*
 * Carries one place request or one place notification as an id plus the fields that kind uses;
 * each constructor fills only its own kind's fields and leaves the rest null, zero or false.
 * Request ids are small positive package-private numbers, while notification ids sit just above
 * Integer.MIN_VALUE, so the two ranges cannot collide. Public getters serve listeners, and the
 * package-private getters let the places code read a request's payload when it builds the outgoing
 * message.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 * A request about a place (enter, leave, add an activity, invite, allowed users) or a
 * notification from it (entered, left, sections and activities added or removed, failures).
 */
public class PlaceEvent extends PlacesEvent {
	// requests, inside the package
	static final int ENTER = 1;
	static final int LEAVE = 2;
	static final int ADD_ACTIVITY = 4;
	static final int INVITE_15_USER = 5;
	static final int ADD_ALLOWED_USERS = 6;
	static final int REMOVE_ALLOWED_USERS = 7;
	static final int SET_MY_ID_IN_ACTIVITY = 8;

	// notifications
	public static final int ENTERED = Integer.MIN_VALUE + 1;
	public static final int ENTER_FAILED = Integer.MIN_VALUE + 2;
	public static final int LEFT = Integer.MIN_VALUE + 3;
	public static final int ACTIVITY_ADDED = Integer.MIN_VALUE + 6;
	public static final int ADD_ACTIVITY_FAILED = Integer.MIN_VALUE + 7;
	public static final int ACTIVITY_REMOVED = Integer.MIN_VALUE + 8;
	public static final int SECTION_ADDED = Integer.MIN_VALUE + 9;
	public static final int SECTION_REMOVED = Integer.MIN_VALUE + 10;
	public static final int INVITE_15_USER_FAILED = Integer.MIN_VALUE + 11;
	public static final int ADD_ALLOWED_USERS_FAILED = Integer.MIN_VALUE + 12;
	public static final int REMOVE_ALLOWED_USERS_FAILED = Integer.MIN_VALUE + 13;

	/**
	 * Set only by the request constructors (LEAVE, ADD_ACTIVITY, INVITE_15_USER and the
	 * allowed-users pair); ENTER and every notification leave it null.
	 */
	private Integer m_placeId;
	private int m_reason;
	/**
	 * Shared slot: the activity type for ADD_ACTIVITY and the activity notifications, the type
	 * passed with ENTERED, and the request cookie for ADD_ACTIVITY_FAILED; getType and
	 * getActivityType both return it.
	 */
	private int m_type;
	private byte[] m_data;
	/**
	 * Holds the invited user for INVITE_15_USER and the declining STUserInstance for
	 * INVITE_15_USER_FAILED.
	 */
	private STUser m_user;
	private String m_text;
	private boolean m_auto;
	private STUser[] m_allowedUsers;
	private Integer m_activityId;
	private String m_idInActivity;
	private Section m_section;
	private Activity m_activity;
	private String m_placeName;
	private String m_displayName;
	private EncLevel m_encLevel;
	private boolean m_published;
	private boolean m_toStage;

	/** ENTER: the source is the place to enter. */
	PlaceEvent(Place source, int id) {
		// Only the source is kept, so the place id stays null and getPlace reads the place from
		// the source.
		super(source, id);
	}

	/** LEAVE. */
	PlaceEvent(Object source, int id, Integer placeId, int reason) {
		super(source, id);
		m_placeId = placeId;
		m_reason = reason;
	}

	/** ADD_ACTIVITY. */
	PlaceEvent(Object source, int id, Integer placeId, int type, byte[] data) {
		super(source, id);
		m_placeId = placeId;
		m_type = type;
		m_data = data;
	}

	/** INVITE_15_USER. */
	PlaceEvent(Object source, int id, Integer placeId, STUser user, String text, boolean auto) {
		super(source, id);
		m_placeId = placeId;
		m_user = user;
		m_text = text;
		m_auto = auto;
	}

	/** ADD_ALLOWED_USERS, REMOVE_ALLOWED_USERS. */
	PlaceEvent(Object source, int id, Integer placeId, STUser[] users) {
		super(source, id);
		m_placeId = placeId;
		m_allowedUsers = users;
	}

	/** ENTERED: the place record of the place's snapshot. */
	PlaceEvent(Object source, int id, String placeName, Section mySection, EncLevel encLevel, boolean published,
			boolean toStage, int type, String displayName) {
		super(source, id);
		m_placeName = placeName;
		m_section = mySection;
		m_encLevel = encLevel;
		m_published = published;
		m_toStage = toStage;
		m_type = type;
		m_displayName = displayName;
	}

	/** ENTER_FAILED, LEFT, ADD_ALLOWED_USERS_FAILED, REMOVE_ALLOWED_USERS_FAILED. */
	PlaceEvent(Object source, int id, int reason) {
		super(source, id);
		m_reason = reason;
	}

	/** ADD_ACTIVITY_FAILED: the request's cookie and the error. */
	PlaceEvent(Object source, int id, int cookie, int reason) {
		super(source, id);
		// The cookie is parked in m_type, so a listener reads it back through getActivityType; for
		// example, cookie 7 with reason r gives getActivityType() == 7 and getReason() == r.
		m_type = cookie;
		m_reason = reason;
	}

	/** SECTION_ADDED, SECTION_REMOVED. */
	PlaceEvent(Object source, int id, Section section) {
		super(source, id);
		m_section = section;
	}

	/** ACTIVITY_ADDED, ACTIVITY_REMOVED. */
	PlaceEvent(Object source, int id, Activity activity) {
		super(source, id);
		m_activity = activity;
		// The type is copied from the activity now, so getActivityType answers for these notices
		// just as for ADD_ACTIVITY; a null activity throws NullPointerException here.
		m_type = activity.getActivityType();
	}

	/** INVITE_15_USER_FAILED: who declined, and why. */
	PlaceEvent(Object source, int id, STUserInstance user, int reason) {
		super(source, id);
		m_user = user;
		m_reason = reason;
	}

	public Place getPlace() {
		Object o = getSource();
		// Null unless the source is a Place, for example when the event was built with another
		// source or rebound through setSource.
		return o instanceof Place ? (Place) o : null;
	}

	/**
	 * Zero for kinds whose constructor takes no reason, such as ENTERED or the section notices.
	 */
	public int getReason() {
		return m_reason;
	}

	public STUser getUser() {
		return m_user;
	}

	/** The section added or removed; for ENTERED, my section. */
	public Section getSection() {
		return m_section;
	}

	public Activity getActivity() {
		return m_activity;
	}

	public int getActivityType() {
		return m_type;
	}

	Integer getPlaceId() {
		return m_placeId;
	}

	/**
	 * Reads the same field as getActivityType, so it returns the cookie for ADD_ACTIVITY_FAILED.
	 */
	int getType() {
		return m_type;
	}

	byte[] getData() {
		return m_data;
	}

	String getInviteText() {
		return m_text;
	}

	boolean getAutoInvite() {
		return m_auto;
	}

	STUser[] getAllowedUsers() {
		return m_allowedUsers;
	}

	Integer getActivityId() {
		return m_activityId;
	}

	String getIdInActivity() {
		return m_idInActivity;
	}

	String getPlaceName() {
		return m_placeName;
	}

	String getDisplayName() {
		return m_displayName;
	}

	EncLevel getEncLevel() {
		return m_encLevel;
	}

	boolean isPublished() {
		return m_published;
	}

	boolean getToStage() {
		return m_toStage;
	}
}
