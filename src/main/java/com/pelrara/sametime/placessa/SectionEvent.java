package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

/**
 * <code>SectionEvent</code> represents all events specific to a
 * particular <code>Section</code>. 
 */ 
public class SectionEvent extends PlacesServerEvent {

	//SectionRequest IDs
	static final int ADD_ALLOWED_USERS = 1;
	/**
	 * Request ids are small positive numbers and the public event ids below are all negative, so a
	 * request id never matches an event id.
	 */
	static final int REMOVE_ALLOWED_USERS = 2;
	static final int SET_CAPACITY = 3;

	/**
	* A list of one or more users (<code>UserInPlace</code>) joined a Section.
	*/
	public static final int USERS_ENTERED = -2147483647;

	/**
	* A user (<code>UserInPlace</code>) left a Section.
	*/
	public static final int USER_LEFT = -2147483646;

	/**
	* The request to add a list of users (<code>STUser</code>) failed.
	*/
	public static final int ADD_ALLOWED_USERS_FAILED = -2147483645;

	/**
	* The request to remove a list of users (<code>STUser</code>) failed.
	*/
	public static final int REMOVE_ALLOWED_USERS_FAILED = -2147483644;
	
	/**
	* A list of users (<code>STUser</code>) were added as permitted users of a Section.
	*/
	public static final int ALLOWED_USERS_ADDED = -2147483643;

	/**
	* The list of users (<code>STUser</code>) were removed as permitted users of a Section.
	*/
	public static final int ALLOWED_USERS_REMOVED = -2147483642;

	/**
	* The capacity of a Section has been changed.
	*/
	public static final int CAPACITY_SET = -2147483641;

	/**
	* The request to set the capacity of a section failed.
	*/
	public static final int SET_CAPACITY_FAILED = -2147483640;

	/**
	* Defines the part of the place the request is being sent to.
	*/
	private Integer m_sectionId;

	/**
	 * Each field is filled only by the constructor for its event ids. Read for any other id, it
	 * stays null or 0.
	 */
	private UserInPlace m_users[];// used with USERS_ENTERED event
	private UserInPlace m_leavingUser;// used with USER_LEFT event
	private STUser m_allowedUsers[];// used with ADD_ALLOWED_USERS and REMOVE_ALLOWED_USERS events
	private int m_reason;//used with the failure events
	private String m_placeName;
	private int m_placeType;
	private int m_capacity;
	private String m_orgName;

	/**
	 * This API applies to the <code>USER_LEFT</code> event type. It returns 
	 * the user who left the section.
	 *
	 * @return  UserInPlace object representing the user who left the section.
	 */
	public UserInPlace getDepartedUser() {
		return m_leavingUser;
	}

	/**
	 * This API applies to the <code>SET_CAPACITY</code> event type. It returns 
	 * the target capacity.
	 *
	 * @return  target capacity.
	 */
	int getCapacity() {
		return m_capacity;
	}

	/**
	 * This API applies to the <code>ADD_ALLOWED_USERS</code> and
	 * <code>REMOVE_ALLOWED_USERS</code> event types. It returns 
	 * the list of Users to be added to or removed from the section by this event.
	 *
	 * @return  list of Users to be added or removed.
	 */
	STUser[] getAllowedUsers() {
		// Null unless the event is ADD_ALLOWED_USERS or REMOVE_ALLOWED_USERS.
		return m_allowedUsers;
	}

	/**
	 * Creates a new instance of <code>SectionEvent</code> (of type <code>USERS_ENTERED<code>).
	 * 
	 * @param source  The object on which the events originated.
	 * @param id   The type of events.
	 * @param who  The actual users entered a new section.
	 */
	SectionEvent(Object source, int id, UserInPlace[] who) {
		super(source, id);
		// The assertion ties this constructor to USERS_ENTERED; other ids would leave the array
		// unread.
		Debug.stAssert( id == SectionEvent.USERS_ENTERED );
		m_users = who;
	}

	/**
	 * Creates a new instance of <code>SectionEvent</code> (of type <code>USER_LEFT<code>).
	 * 
	 * @param source  The object on which the events originated.
	 * @param id   The type of events.
	 * @param noLongerSection  The user leaving this section.
	 */
	SectionEvent(Object source, int id, UserInPlace noLongerSection) {
		super(source, id);
		Debug.stAssert( id == SectionEvent.USER_LEFT );
		m_leavingUser = noLongerSection;
	}

	/**
	 * Creates a new instance of <code>SectionEvent</code> (of type <code>ADD_ALLOWED_USERS, REMOVE_ALLOWED_USERS<code>).
	 * 
	 * @param source  The object on which the events originated.
	 * @param id   The type of events.
	 * @param permittedUsers  A list of users to add or remove to/from this section.
	 */
	SectionEvent(Object source, int id, String placeName, int placeType, String orgName, Integer sectionId, STUser[] permittedUsers) {
		super(source, id);
		Debug.stAssert( id == SectionEvent.ADD_ALLOWED_USERS ||
			  id == SectionEvent.REMOVE_ALLOWED_USERS );
		m_placeName = placeName;
		m_placeType = placeType;
		m_orgName = orgName;
		m_sectionId = sectionId;
		m_allowedUsers = permittedUsers;
	}

	/**
	 * Creates a new instance of <code>SectionEvent</code> (of type <code>ADD_ALLOWED_USERS_FAILED,
	 * REMOVE_ALLOWED_USERS_FAILED, SET_CAPACITY_FAILED, SET_CAPACITY<code>).
	 * 
	 * @param source  The object on which the events originated.
	 * @param id   The type of events.
	 * @param reason  Report the reason for this failure, or the target capacity.
	 */
	SectionEvent(Object source, int id, String placeName, int placeType, String orgName, Integer sectionId, int reason) {
	
		super(source, id);
		Debug.stAssert( id == SectionEvent.ADD_ALLOWED_USERS_FAILED || 
			id == SectionEvent.REMOVE_ALLOWED_USERS_FAILED || 
			id == SectionEvent.SET_CAPACITY_FAILED  ||
			id == SectionEvent.SET_CAPACITY);
		m_placeName = placeName;
		m_placeType = placeType;
		m_orgName = orgName;
		m_sectionId = sectionId;
		// One int serves two roles. It is the failure reason for the *_FAILED ids and the target
		// capacity for SET_CAPACITY. So getReason on SET_CAPACITY 5 returns 5, and getCapacity on
		// a failure returns the reason code.
		m_reason = reason;
		m_capacity = reason;
	}

	/**
	 * Creates a new instance of <code>SectionEvent</code> (of type <code>ALLOWED_USERS_ADDED,
	 * ALLOWED_USERS_REMOVED, CAPACITY_SET<code>).
	 * 
	 * @param source  The object on which the events originated.
	 * @param id   The type of events.
	 */
	SectionEvent(Object source, int id, String placeName, int placeType, String orgName, Integer sectionId) {
		// Success events carry only the place and section identity: no user list, reason or
		// capacity.
		super(source, id);
		Debug.stAssert( id == SectionEvent.ALLOWED_USERS_ADDED ||
			  id == SectionEvent.ALLOWED_USERS_REMOVED ||
			  id == SectionEvent.CAPACITY_SET);
		m_placeName = placeName;
		m_placeType = placeType;
		m_orgName = orgName;
		m_sectionId = sectionId;
	}

	/**
	 * Return the organization name of the place.
	 */
	public String getOrganizationName() {
		// Null for USERS_ENTERED and USER_LEFT events, whose constructors do not set it.
		return m_orgName;
	}

	/**
	 * @return  The reason why this section event failed.
	 */
	public int getReason() {
		return m_reason;
	}


	String getPlaceName() {
		return m_placeName;
	}

	int getPlaceType() {
		return m_placeType;
	}

	Integer getSectionId() {
		return m_sectionId;
	}

	/**
	 * This API applies to the <code>USERS_ENTERED</code> event type. It returns 
	 * the list of Users that has moved into this section.
	 *
	 * @return  list of Users.
	 */
	public UserInPlace[] getEnteredUsers() {
		// Null unless the event is USERS_ENTERED.
		return m_users;
	}

	/**
	 * Return the section on which this event occurred.
	 * @return the section which fired this event.
	 */
	public Section getSection() {
		// Returns null when the event's source is not a Section.
		Object s = this.getSource();
		if (s instanceof Section) {
			return (Section) s;
		} else {
			return null;
		}
	}
}
