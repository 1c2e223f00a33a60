package com.pelrara.sametime.placessa;

/**
 * Specifies the interface for handling requests for this
 * <code>Section</code> and related events. This interface is used to
 * receive events that occur within the <code>Section</code>. To
 * register to receive the events contained by this interface, a user
 * must implement each of the methods below.
 * 
 * @see com.pelrara.sametime.placessa.Section
 */
public interface SectionListener extends PlaceMemberListener {

   /**
     * An asynchronous callback, this method is invoked when an associated
     * <code>Section.addAllowedUsers</code> request succeeds.
     *
     * @param e <code>SectionEvent</code> containing
     * the object which fired the event.
     */
	public void allowedUsersAdded(SectionEvent e);

  /**
	 * Asynchronous callback. 
	 *
	 * If the server cannot remove users from the section's
	 * list of allowed users, this event is passed to this method.
	 *
	 * @param e <code>SectionEvent</code> containing
	 * the reason for the failure returned by the server.
	 */
	public void removeAllowedUsersFailed(SectionEvent e);

   /**
	 * Asynchronous callback.
	 *
	 * If the server cannot add users to the section's
	 * list of allowed users, this event is passed to this method.
	 *
	 * @param e <code>SectionEvent</code> containing
	 * the reason for the failure returned by the server.
	 */
	public void addAllowedUsersFailed(SectionEvent e);

   /**
     * An asynchronous callback, this method is invoked when an associated
     * <code>Section.setCapacity</code> request succeeds.
     *
     * @param e <code>SectionEvent</code> containing
     * the object which fired the event.
     */
	public void capacitySet(SectionEvent e);

	/**
	 * Called by Section for ALLOWED_USERS_REMOVED, the counterpart of allowedUsersAdded. The event
	 * carries place name, type, organization and section id but no user list.
	 */
	public void allowedUsersRemoved(SectionEvent e);

	/**
	 * When users have moved into this section, this event is
	 * passed to this method.
	 *
	 * @param e A <code>SectionEvent</code> that contains a list of users that have 
	 * just moved into this section.
	 */
	public void usersEntered(SectionEvent e);

   /**
	 * If the server cannot change the capacity for this section, then SectionEvent is passed to this method.
	 *
	 * @param e reason for the failure to set the capacity.
	 */
	public void setCapacityFailed(SectionEvent e);

	/**
	 * Called for USER_LEFT after the section has already dropped the user, so getUsers no longer
	 * includes it. The departed user comes from getDepartedUser.
	 */
	public void userLeft(SectionEvent e);
}
