/*
 * Holds one section event: a change to a section's allowed users, a request for that change that
 * failed, users entering, or a user leaving. Each constructor accepts only its own event ids,
 * checks the id with Debug.stAssert, and fills only its own fields. Getters for fields of another
 * kind therefore return null, or 0 for the reason. The request ids 1 and 2 are package-private,
 * while the notification ids start at Integer.MIN_VALUE + 1.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

public class SectionEvent extends PlacesEvent {
	static final int ADD_ALLOWED_USERS = 1;
	static final int REMOVE_ALLOWED_USERS = 2;

    /**
     * Counting up from Integer.MIN_VALUE + 1 keeps these ids apart from the small positive request
     * ids 1 and 2.
     */
    public static final int USERS_ENTERED = Integer.MIN_VALUE + 1;
    public static final int USER_LEFT = Integer.MIN_VALUE + 2;
    public static final int ADD_ALLOWED_USERS_FAILED = Integer.MIN_VALUE + 3;
    public static final int REMOVE_ALLOWED_USERS_FAILED = Integer.MIN_VALUE + 4;
	
	
	private Integer m_placeId;
	private Integer m_sectionId;
    private UserInPlace[] m_users;
    /**
     * Set only by the USER_LEFT constructor; it stays null for every other event kind.
     */
    private UserInPlace m_leavingUser;
	private STUser[] m_allowedUsers;
	private int m_reason;
	
	public UserInPlace[] getUsers () {
		return m_users;
	}
	
	SectionEvent (Object source, int id, UserInPlace[] users) {
        super(source, id);
        Debug.stAssert(id == USERS_ENTERED);
        m_users = users;
    }

	SectionEvent (Object source, int id, UserInPlace leavingUser) {
        super(source, id);
        Debug.stAssert(id == USER_LEFT);
        m_leavingUser = leavingUser;
    }
	
	/**
	 * Only this constructor sets the place and section ids, so getPlaceId and getSectionId return
	 * null on other event kinds.
	 */
	SectionEvent (Object source, int id, Integer placeId, Integer sectionId, STUser[] allowedUsers) {
        super(source, id);
        Debug.stAssert(id == ADD_ALLOWED_USERS || id == REMOVE_ALLOWED_USERS);
		m_placeId = placeId;
		m_sectionId = sectionId;
        m_allowedUsers = allowedUsers;
    }

    SectionEvent (Object source, int id, int reason) {
        super(source, id);
        Debug.stAssert(id == ADD_ALLOWED_USERS_FAILED || id == REMOVE_ALLOWED_USERS_FAILED);
        m_reason = reason;
    }

	STUser[] getAllowedUsers() {
        return m_allowedUsers;
    }
	
	/**
	 * Returns only the leaving user, so for USERS_ENTERED events it is null and getUsers holds the
	 * entrants.
	 */
	public UserInPlace getUser () {
		return m_leavingUser;
	}
	
	public int getReason() {
		return m_reason;
	}
	
	Integer getSectionId() {
		return m_sectionId;
	}
	
	Integer getPlaceId() {
		return m_placeId;
	}
	
	/**
	 * Returns the source only when it is a Section; with any other source, such as a PlaceMember,
	 * the result is null.
	 */
	public Section getSection() {
		Object nn = getSource();
		if (nn instanceof Section) {
			return (Section) nn;
		}
		return null;
	}
	
	
}
