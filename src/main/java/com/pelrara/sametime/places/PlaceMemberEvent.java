/*
 * Carries one member request or notification; each constructor checks with Debug.stAssert that its
 * id is one of the kinds it serves, then fills just that kind's fields. Requests use small
 * positive package-private ids and notifications sit just above Integer.MIN_VALUE. Two
 * notification ids, SUBSCRIBE_FAILED and FIRE_SNAPSHOT, stay package-private because
 * PlaceMemberImpl handles them itself. The snapshot kinds also carry the listener to serve and the
 * member, so a single new listener can be caught up without disturbing the others.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.util.Debug;

/**
 * A request to, or a notification about, a member of a place. Requests carry the place id and
 * the member id; PlacesImpl turns them into channel messages.
 */
public class PlaceMemberEvent extends PlacesEvent {
	// requests, inside the package
	static final int SUBSCRIBE = 1;
	static final int UNSUBSCRIBE = 2;
	static final int SEND_TEXT = 3;
	static final int SEND_DATA = 4;
	static final int CHANGE_ATTR = 5;
	static final int DELETE_ATTR = 6;
	static final int GET_ATTR = 7;
	static final int REQUEST_SNAPSHOT = 8;

	// notifications
	public static final int ATTR_CHANGED = Integer.MIN_VALUE + 1;
	public static final int ATTR_DELETED = Integer.MIN_VALUE + 2;
	/**
	 * PlaceMemberImpl logs this one and consumes it, so it never reaches a listener.
	 */
	static final int SUBSCRIBE_FAILED = Integer.MIN_VALUE + 3;
	public static final int SEND_FAILED = Integer.MIN_VALUE + 6;
	public static final int GET_ATTR_FAILED = Integer.MIN_VALUE + 7;
	public static final int CHANGE_ATTR_FAILED = Integer.MIN_VALUE + 8;
	public static final int DELETE_ATTR_FAILED = Integer.MIN_VALUE + 9;
	/**
	 * PlaceMemberImpl answers this by replaying its known attributes to the one listener carried
	 * in the event.
	 */
	static final int FIRE_SNAPSHOT = Integer.MIN_VALUE + 10;

	private Integer m_placeId;
	private Integer m_memberId;
	/**
	 * Zero for kinds that carry no key, such as the send and subscribe requests.
	 */
	private int m_attrKey;
	private int m_reason;
	private int m_dataType;
	private byte[] m_data;
	private String m_text;
	private STExtendedAttribute m_attr;
	private PlaceMemberListener m_listener;
	private PlaceMember m_member;

	PlaceMemberEvent(Object source, int id, Integer placeId, Integer memberId) {
		super(source, id);
		Debug.stAssert(id == SUBSCRIBE || id == UNSUBSCRIBE);
		m_placeId = placeId;
		m_memberId = memberId;
	}

	PlaceMemberEvent(Object source, int id, Integer placeId, Integer memberId, String text) {
		super(source, id);
		Debug.stAssert(id == SEND_TEXT);
		m_placeId = placeId;
		m_memberId = memberId;
		m_text = text;
	}

	PlaceMemberEvent(Object source, int id, Integer placeId, Integer memberId, int type, byte[] data) {
		super(source, id);
		Debug.stAssert(id == SEND_DATA);
		m_placeId = placeId;
		m_memberId = memberId;
		m_dataType = type;
		m_data = data;
	}

	PlaceMemberEvent(Object source, int id, Integer placeId, Integer memberId, STExtendedAttribute attr) {
		super(source, id);
		Debug.stAssert(id == CHANGE_ATTR);
		m_placeId = placeId;
		m_memberId = memberId;
		m_attr = attr;
		// The key is copied from the attribute so getAttributeKey works for change requests too; a
		// null attribute throws NullPointerException here.
		m_attrKey = attr.getKey();
	}

	PlaceMemberEvent(Object source, int id, Integer placeId, Integer memberId, int attrKey) {
		super(source, id);
		Debug.stAssert(id == DELETE_ATTR || id == GET_ATTR);
		m_placeId = placeId;
		m_memberId = memberId;
		m_attrKey = attrKey;
	}

	PlaceMemberEvent(Object source, int id, STExtendedAttribute attr) {
		super(source, id);
		Debug.stAssert(id == ATTR_CHANGED);
		m_attr = attr;
		// PlaceMemberImpl uses this key, boxed as an Integer, to store the attribute in its table.
		m_attrKey = attr.getKey();
	}

	/**
	 * The one int is both the key and the reason (a removed key, or a failure's code).
	 */
	PlaceMemberEvent(Object source, int id, int attrKey) {
		super(source, id);
		Debug.stAssert(id == ATTR_DELETED || id == SUBSCRIBE_FAILED || id == SEND_FAILED);
		m_attrKey = attrKey;
		m_reason = attrKey;
	}

	PlaceMemberEvent(Object source, int id, int attrKey, int reason) {
		super(source, id);
		Debug.stAssert(id == CHANGE_ATTR_FAILED || id == DELETE_ATTR_FAILED || id == GET_ATTR_FAILED);
		m_attrKey = attrKey;
		m_reason = reason;
	}

	PlaceMemberEvent(PlaceMember source, int id, PlaceMemberListener listener) {
		super(source, id);
		Debug.stAssert(id == REQUEST_SNAPSHOT || id == FIRE_SNAPSHOT);
		m_listener = listener;
		// Kept apart from the source because setSource can rebind the source later, while m_member
		// still names the member the snapshot was asked of.
		m_member = source;
	}

	public int getAttributeKey() {
		return m_attrKey;
	}

	public int getReason() {
		return m_reason;
	}

	public STExtendedAttribute getAttribute() {
		return m_attr;
	}

	/**
	 * The member the event is about; null when the source is not a member.
	 */
	public PlaceMember getPlaceMember() {
		Object o = getSource();
		return o instanceof PlaceMember ? (PlaceMember) o : null;
	}

	Integer getPlaceId() {
		return m_placeId;
	}

	Integer getMemberId() {
		return m_memberId;
	}

	String getText() {
		return m_text;
	}

	int getType() {
		// The data type given to a SEND_DATA request; zero for every other kind.
		return m_dataType;
	}

	byte[] getData() {
		return m_data;
	}

	PlaceMember getMember() {
		return m_member;
	}

	PlaceMemberListener getListener() {
		return m_listener;
	}
}
