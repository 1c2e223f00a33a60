package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.util.Debug;

/**
 * Events for moving a user between sections. MOVE_TO_SECTION is the outgoing request id; the two
 * negative ids are results.
 */
public class UserInPlaceEvent extends PlacesServerEvent {
	static final int MOVE_TO_SECTION = 1;
	static final int MOVED_TO_SECTION = -2147483647;
	static final int MOVE_TO_SECTION_FAILED = -2147483646;

	private Place m_place;
	private UserInPlace m_user;
	private Section m_section;
	private int m_reason;

	/**
	 * get the place.  For internal use only.
	 * @return  The place associated with this event.
	 */
	Place getPlace() {
		return m_place;
	}

	/**
	 * Instantiate a UserInPlaceEvent of type MOVE_TO_SECTION.  For internal use only.
	 *
	 * @param source The object that originated the event.
	 * @param id The type of event.
	 * @param place The place associated with the event.
	 * @param offender The user to move.
	 * @param target The section that the event targets.
	 */
	UserInPlaceEvent(Object source, int id, Place place, UserInPlace offender, Section target) {
		// Only the request constructor fills place and user. Result events leave them null.
		super(source, id);
		Debug.stAssert(id == MOVE_TO_SECTION);
		m_place = place;
		m_user = offender;
		m_section = target;
	}

	/**
	 * Constructor used internally.
	 *
	 * @param source The object that originated the event.
	 * @param id The type of event.
	 * @param actualSection The section that was joined.
	 */
	UserInPlaceEvent(Object source, int id, Section actualSection) {
		super(source, id);
		Debug.stAssert(id == MOVED_TO_SECTION);
		m_section = actualSection;
	}

	/**
	 * Constructor used internally.
	 *
	 * @param source The object that originated the event.
	 * @param id The type of event.
	 * @param reason the reason why this function failed.
	 */
	UserInPlaceEvent(Object source, int id, int reason) {
		super(source, id);
		Debug.stAssert(id == MOVE_TO_SECTION_FAILED);
		m_reason = reason;
	}

	/**
	 * get the user who is associated with the event.  For internal use only.
	 * @return  The user associated with this event.
	 */
	UserInPlace getUserToMove() {
		return m_user;
	}

	/**
	 * Returns the event's source when it is a UserInPlace, otherwise null. This is separate from
	 * getUserToMove, which is set only on requests.
	 */
	public UserInPlace getUser() {
		Object s = getSource();
		if (s instanceof UserInPlace) {
			return (UserInPlace)s;
		}
		return null;
	}

	/**
	 * This method applies only to MOVE_TO_SECTION_FAILED
	 * events.  If an event of this type fires, get the reason why this
	 * function failed.
	 *
	 * @return  The reason constant for this failure.
	 */
	public int getReason() {
		// Returns 0 for every id except MOVE_TO_SECTION_FAILED.
		return m_reason;
	}

	/**
	 * This method applies to MOVED_TO_SECTION
	 * events.  The value returned is the Section joined 
	 *
	 * @return  The section joined by this userInPlace.
	 */
	public Section getSection() {
		// Null for MOVE_TO_SECTION_FAILED. For a MOVE_TO_SECTION request it is the target section.
		return m_section;
	}
}
