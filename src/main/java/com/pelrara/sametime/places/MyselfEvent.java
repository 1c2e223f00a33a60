/*
 * Holds one of five kinds of place message about myself, each built by its own constructor: a
 * change-section request that MyselfInPlace sends, or a notification of received text, received
 * data, a changed section or a failed change. A field that the event's constructor does not set
 * keeps its default, null or 0.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.util.Debug;

/**
 * A request of mine in a place (change section) or a notification to me: text or data received,
 * section changed or not.
 */
public class MyselfEvent extends PlacesEvent {
	/**
	 * The only request id; it is package-private, unlike the public notification ids.
	 */
	static final int CHANGE_SECTION = 1;

	/**
	 * Notification ids run from Integer.MIN_VALUE+1 to +4, so they never equal the request id 1.
	 */
	public static final int TEXT_RECEIVED = Integer.MIN_VALUE + 1;
	public static final int DATA_RECEIVED = Integer.MIN_VALUE + 2;
	public static final int SECTION_CHANGED = Integer.MIN_VALUE + 3;
	public static final int CHANGE_SECTION_FAILED = Integer.MIN_VALUE + 4;

	private Integer m_placeId;
	private Integer m_sectionId;
	private PlaceMember m_sender;
	private int m_scope;
	private String m_text;
	private int m_dataType;
	private byte[] m_data;
	private Section m_section;
	private int m_reason;

	MyselfEvent(Object source, int id, Integer placeId, Integer sectionId) {
		super(source, id);
		// Each constructor checks through Debug.stAssert that the id matches its kind of event.
		Debug.stAssert(id == CHANGE_SECTION);
		m_placeId = placeId;
		m_sectionId = sectionId;
	}

	MyselfEvent(Object source, int id, PlaceMember sender, int scope, String text) {
		super(source, id);
		Debug.stAssert(id == TEXT_RECEIVED);
		m_sender = sender;
		m_scope = scope;
		m_text = text;
	}

	MyselfEvent(Object source, int id, PlaceMember sender, int scope, int type, byte[] data) {
		super(source, id);
		Debug.stAssert(id == DATA_RECEIVED);
		m_sender = sender;
		m_scope = scope;
		m_dataType = type;
		m_data = data;
	}

	MyselfEvent(Object source, int id, Section section) {
		super(source, id);
		Debug.stAssert(id == SECTION_CHANGED);
		m_section = section;
	}

	MyselfEvent(Object source, int id, int reason) {
		super(source, id);
		Debug.stAssert(id == CHANGE_SECTION_FAILED);
		m_reason = reason;
	}

	public PlaceMember getSender() {
		return m_sender;
	}

	/** Who the message went to: 1 me alone, 2 my section, 3 the whole place, -1 not known. */
	public int getScope() {
		return m_scope;
	}

	public String getText() {
		return m_text;
	}

	public int getDataType() {
		return m_dataType;
	}

	public byte[] getData() {
		return m_data;
	}

	public Section getSection() {
		return m_section;
	}

	public int getReason() {
		return m_reason;
	}

	/**
	 * Set only for CHANGE_SECTION: the place id and the target section's member id.
	 */
	Integer getPlaceId() {
		return m_placeId;
	}

	Integer getSectionId() {
		return m_sectionId;
	}
}
