package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.util.Debug;

/**
 * Event describing a request to, or a notification about, a member of a place.
 */
public class PlaceMemberEvent extends PlacesServerEvent {

	// internal, called from within this package only.
	static final int SUBSCRIBE = 1;
	static final int UNSUBSCRIBE = 2;
	static final int SEND_TEXT = 3;
	static final int SEND_DATA = 4;
	static final int CHANGE_ATTR = 5;
	static final int DELETE_ATTR = 6;
	static final int GET_ATTR = 7;
	static final int REQUEST_SNAPSHOT = 8;

	// notifications
	public static final int ATTR_CHANGED = -2147483647;
	/**
	 * Notification ids sit just above Integer.MIN_VALUE, so they can never equal the positive
	 * request ids 1 to 8 above.
	 */
	public static final int ATTR_DELETED = -2147483646;
	public static final int SEND_FAILED = -2147483642;
	public static final int GET_ATTR_FAILED = -2147483641;
	public static final int CHANGE_ATTR_FAILED = -2147483640;
	public static final int DELETE_ATTR_FAILED = -2147483639;
	/**
	 * These two notifications are package-private because only PlaceMemberImpl handles them;
	 * listeners never receive them.
	 */
	static final int SUBSCRIBE_FAILED = -2147483645;
	static final int FIRE_SNAPSHOT = -2147483638;

	private Place m_place;
	private Integer m_memberId;
	private int m_attrKey;
	private int m_dataType;
	private byte m_data[];
	private int m_reason;
	private String m_text;
	private STAttribute m_setAttr;
	private STExtendedAttribute m_attr;
	private PlaceMemberListener m_listener;
	private PlaceMember m_member;

	// outside of package
	public int getAttributeKey() {
		return m_attrKey;
	}

	public int getReason() {
		return m_reason;
	}

	/**
	 * The PlaceMember who sent this event
	 */
	public PlaceMember getPlaceMember() {
		// The source can be replaced with setSource, so check its class. This returns null when
		// the source is not a PlaceMember.
		Object obj = getSource();
		if (obj instanceof PlaceMember) {
			return (PlaceMember) obj;
		} else {
			return null;
		}
	}

	public STExtendedAttribute getAttribute() {
		return m_attr;
	}

	// inside of package
	Integer getMemberId() {
		return m_memberId;
	}

	PlaceMember getMember() {
		return m_member;
	}

	Place getPlace() {
		return m_place;
	}

	PlaceMemberEvent(Object source, int type, Place place, Integer memberId) {
		super(source, type);
		// make sure we're only processing subscribes or unsubscribes here..
		Debug.stAssert(type == SUBSCRIBE || type == UNSUBSCRIBE);

		m_place = place;
		m_memberId = memberId;
	}

	PlaceMemberEvent(Object source, int type, Place place, Integer memberId, String text) {
		super(source, type);
		// make sure we're only processing send text events here..
		Debug.stAssert(type == SEND_TEXT);

		m_place = place;
		m_memberId = memberId;
		m_text = text;
	}

	PlaceMemberEvent(Object source, int type, Place place, Integer memberId, int dataType, byte data[]) {
		super(source, type);
		// make sure we're only processing send data events here..
		Debug.stAssert(type == SEND_DATA);

		m_place = place;
		m_memberId = memberId;
		m_dataType = dataType;
		m_data = data;
	}

	PlaceMemberEvent(Object source, int type, Place place, Integer memberId, STAttribute attr) {
		super(source, type);
		// make sure we're doing changeAttribute here.
		Debug.stAssert(type == CHANGE_ATTR || type == ATTR_CHANGED);

		m_place = place;
		m_memberId = memberId;
		m_setAttr = attr;
		// attr must not be null. Its key is copied so that getAttributeKey works for requests as
		// well as notifications.
		m_attrKey = attr.getKey();
	}

	PlaceMemberEvent(Object source, int type, STExtendedAttribute attr) {
		super(source, type);
		// make sure we're doing attrChanged notification here..
		Debug.stAssert(type == ATTR_CHANGED);

		m_attr = attr;
		m_attrKey = attr.getKey();
	}

	PlaceMemberEvent(Object source, int type, Place place, Integer memberId, int attrKey) {
		super(source, type);
		// make sure we're doing gets or deletes here..
		Debug.stAssert(type == DELETE_ATTR || type == GET_ATTR);

		m_place = place;
		m_memberId = memberId;
		m_attrKey = attrKey;
	}

	PlaceMemberEvent(Object source, int type, int attrKey) {
		super(source, type);
		// make sure we only process delete attrib notification, subscription failure. send failures here.
		Debug.stAssert(type == ATTR_DELETED || type == SUBSCRIBE_FAILED || type == SEND_FAILED);

		m_attrKey = attrKey;
		// The same int is stored as both key and reason, so getReason() and getAttributeKey()
		// return the same value for these events.
		m_reason = attrKey;
	}

	PlaceMemberEvent(Object source, int type, int attrKey, int reason) {
		super(source, type);
		// make sure we're only storing failure reasons here..
		Debug.stAssert(type == CHANGE_ATTR_FAILED || type == DELETE_ATTR_FAILED || type == GET_ATTR_FAILED);

		m_attrKey = attrKey;
		m_reason = reason;
	}

	PlaceMemberEvent(PlaceMember source, int type, PlaceMemberListener listener) {
		super(source, type);
		// make sure we're requesting or firing a snapshot here.
		Debug.stAssert(type == REQUEST_SNAPSHOT || type == FIRE_SNAPSHOT);

		m_listener = listener;
		// Kept apart from the source so that getMember still returns the requesting member after
		// setSource changes the source.
		m_member = source;
	}

	byte[] getData() {
		return m_data;
	}

	// inside of package.
	STAttribute getAttributeToSet() {
		return m_setAttr;
	}

	PlaceMemberListener getListener() {
		return m_listener;
	}

	/**
	 * Returns the data type given to the SEND_DATA constructor, and 0 for every other kind of
	 * event.
	 */
	int getType() {
		return m_dataType;
	}

	String getText() {
		return m_text;
	}
}
