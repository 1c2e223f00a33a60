package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STUser;

/**
 * Use an AwarenessPermissionEvent object to receive notification of
 * awareness permission events.
 * <p>The awareness permission events are listed below:
 * <ul>
 *   <li><i>Awareness permission request</i>. Another user has sent a
 *       request for you to grant them awareness permission.
 *   <li><i>Awareness permission request cancelled</i>. Another user 
 *       has cancelled his/her request <i>for you</i> to grant them
 *       awareness permission.
 *   <li><i>Awareness permission request failed</i>. A request to change 
 *       the privacy list was denied.
 * </ul>
 * @see com.pelrara.sametime.community.AwarenessPermissionManager
 */
public class AwarenessPermissionEvent extends STBaseEvent {

	/**
	 * Event type for setting the privacy list.
	 */
	static final int SET_PRIVACY_LIST							= 1;
	
	/**
	 * This event informs a user that another user has sent a request
	 * for that user to grant the requestor sametime.awareness 
	 * privilege. One or more requestors requested of this user.
	 */
	public static final int GOT_AWARENESS_PERMISSION_REQUESTS	= 0x80000001;
	
	/**
	 * For internal use.	 */
	public static final int ACK_ACCEPTED_REQUESTORS	= 0x80000002;
	
	/**
	 * This event informs a user that another user has cancelled a
	 * request for that user to grant the requestor sametime.awareness 
	 * privilege. One or more requestors cancelled the request.
	 */
	public static final int AWARENESS_PERMISSION_REQ_CANCELLED	= 0x80000003;
	
	/**
	 * This event informs a user that a request to grant 
	 * sametime.awareness privilege has not been accepted.
	 */
	public static final int AWARENESS_PERMISSION_REQ_FAILED		= 0x80000004;
	
	/**
	 * Set only by the STUser[] constructor and null otherwise. getTargets and getRequestors both
	 * return this same array.
	 */
	private STUser[] m_users;
	/**
	 * An Integer, so a missing reason is null rather than 0. It is set only by the reason
	 * constructor.
	 */
	private Integer m_reason;
	
	/**
	 *	Use <code>AwarenessPermissionEvent(Object, int)</code> to construct 
	 *  an event that does not have supporting data.
	 *  @param source An object specifying the source of this event.
	 *  @param id An integer specifying the awareness permission event type. 
	 *  Valid event types are specified with this class.
	 *  @see #getId
	 */
	public AwarenessPermissionEvent(Object source, int id) {
		// Both the users and the reason stay null.
		super(source, id);
	}
	
	/**
	 *	Use <code>AwarenessPermissionEvent(Object, int, STUser[])</code> to construct an
	 *  event that pertains to a group of users.
	 *  @param source An object specifying the source of this event.
	 *  @param id An integer specifying the awareness permission event type. 
	 *  Valid event types are specified with this class.
	 *  @param users An array of STUser objects that are affected by this
	 *  event.
	 *  @see #getId
	 */
	public AwarenessPermissionEvent(Object source, int id, STUser[] users) {
		super(source, id);
		// The array reference is stored as given, so later changes by the caller show through
		// getTargets and getRequestors.
		m_users = users;
	}
	
	/**
	 *	Use <code>AwarenessPermissionEvent(Object, int, Integer)</code> to construct 
	 *  an event that pertains to a failure.
	 *  @param source An object specifying the source of this event.
	 *  @param id An integer specifying the awareness permission event type. 
	 *  Valid event types are specified with this class.
	 *  @param reason An Integer that specifies the reason this event happened. 
	 *  @see #getId
	 */
	public AwarenessPermissionEvent(Object source, int id, Integer reason) {
		// The users stay null.
		super(source, id);
		m_reason = reason;
	}

	/**
	 * This method gets the users this event targets.
	 * @return An STUser[] array of the users of this event.
	 */
	public STUser[] getTargets() {
		// Returns the same array as getRequestors; what it means depends on the event id. Null
		// unless the users constructor was used.
		return m_users;
	}
	
	/**
	 * This method gets a condition that caused this event to be posted.
	 * @return An Integer that specifies the reason this event happened. 
	 */
	public Integer getReason() {
		// Null unless the event was built with the Integer constructor.
		return m_reason;
	}

	/**
	 * This method gets the list of requestors.
	 * @return An STUser[] array of the users
	 * who requested awareness permission.
	 */
	public STUser[] getRequestors() {
		// Reads the same field as getTargets.
		return m_users;
	}
	
}
