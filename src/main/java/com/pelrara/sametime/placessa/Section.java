package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines a subdivision of a <code>Place</code>.  Each 
 * section of the <code>Place</code> can be assigned a capacity.
 *
 * <p>Associated methods and events can be found in <code>UserInPlace</code>,
 * <code>SectionListener</code>, <code>SectionAdapter</code>, 
 * <code>SectionEvent</code>.
 */
 
public class Section extends PlaceMemberImpl {
	/** Denotes the Special section ID for the Stage. */
	static final int STAGE_MEMBER_ID = 1;

	/**
	 * Set by the constructor, and to the capacity last asked for by setCapacity once the server
	 * confirms it.
	 */
	private int m_capacity; //section capacity
	private int m_requestedCapacity;
	private Place m_place; //reference to parent 
	/**
	 * Keyed by member id, so a user entering a second time replaces the earlier entry instead of
	 * being listed twice.
	 */
	private Hashtable  m_users = new Hashtable(); // (UserInPlace.memberId, UserInPlace)
	/**
	 * Copy-on-write: add and remove build a new Vector and swap the reference under the lock.
	 * Dispatch loops enumerate it without locking and see a list that is never changed afterwards.
	 */
	private Vector m_sectionListeners = new Vector(); // <SectionListener>

	public Place getPlace(){
		//access to the place
		return m_place;
	}

	/**
	 * Only sends the request. The result arrives later as CAPACITY_SET or SET_CAPACITY_FAILED and
	 * reaches listeners through processSectionEvent.
	 */
	public void setCapacity(int capacity){
		//sends a request to the server to set the new capacity
		m_requestedCapacity = capacity;
		sendEvent(new SectionEvent(this, SectionEvent.SET_CAPACITY,
			m_place.getName(), m_place.getType(), m_place.getOrganizationName(),
			m_memberId, capacity));
	}

	public int getCapacity(){
		//gets the maximum number of users the section can have
		return m_capacity;
	}

	// Overrides the method from the super class
	protected void sendSnapshot(PlaceMemberListener l){
		// The base snapshot goes out first, then one usersEntered event for this section.
		super.sendSnapshot(l);

		// send the listener a usersEntered event containing all of the
		// users currently in the section.
		SectionListener listener = (SectionListener) l;

		// copy the users to a vector
		Vector users = new Vector();

		// work on a copy of the users hashtable.
		Hashtable usersClone = (Hashtable) m_users.clone();

		for(Enumeration e = usersClone.elements() ; e.hasMoreElements() ;) {
			users.addElement((UserInPlace) e.nextElement());
		}

		// Never fire an event with an empty array
		if (users.isEmpty()) return;

		// The listener gets the same shape as a live entry: three members present give one
		// USERS_ENTERED event with a three-element array.
		UserInPlace[] usersArray = new UserInPlace[users.size()];
		users.copyInto(usersArray);

		listener.usersEntered(new SectionEvent(this, 
				SectionEvent.USERS_ENTERED, usersArray));
	}
	
	// inherit javadoc
	protected void processEvent(PlacesServerEvent e){                                     
		// SectionEvents are handled here; any other event goes to the base class.
		if (e instanceof SectionEvent){
			processSectionEvent((SectionEvent)e);
		} else {
			super.processEvent(e);

		}
	}

	/**
	 * Returns a list of <code>UserInPlace</code> who are the user members
	 * of this Section.
	 *
	 * @return List of all the UserInPlace objects who have joined this
	 * section.
	 */
	public Enumeration getUsers() {
		// create a clone of the user hashtable
		Hashtable c = (Hashtable) m_users.clone();

		// return an elements iterator for this clone object.
		return c.elements();
	}

    /**
     * Section constructor.  This constructor assigns a default capacity of
     * 0.
     *
     * @param session The system session. 
     * @param place This is the parent place of this Section.
     * @param sectionMemberId Identifies this section, for events intended for it.
     */
	protected Section(STSession session, Place place, Integer sectionMemberId) {
		// Capacity defaults to 0.
		this(session, place, sectionMemberId, 0);
	}
	
    /**
     * Section constructor.
     * @param session The system session. 
     * @param place This is the parent place of this section.
     * @param sectionMemberId Identifies this section, for events intended for it.
     * @param capacity Special section capacity for this section.
     */
	protected Section(STSession session, Place place, Integer sectionMemberId,
				int capacity) {

		super(session, sectionMemberId);
		m_place = place;
		m_capacity = capacity;
	}

	protected void handleAllowedUsersAdded(SectionEvent e) {
		SectionListener sl;

		// Enumerates the vector current at entry. A listener added or removed during dispatch
		// takes effect from the next event. The other dispatch loops in this class work the same
		// way.
		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.allowedUsersAdded(e);
		}
	}

	protected void handleSetCapacityFailed(SectionEvent e) {
		SectionListener sl;

		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.setCapacityFailed(e);
		}

	}

	public void removeSectionListener(SectionListener listener) {
		
		// The lock guards only the copy and swap; readers never take it.
		synchronized (this) {
			// Create a copy of the vector of listeners
			Vector v = ( Vector ) m_sectionListeners.clone();
			//remove the listener
			v.removeElement(listener);
			// set the member to the new vector of listeners
			m_sectionListeners = v;
			}
		// Also drops the place-member registration made by addSectionListener. This runs outside
		// the lock.
		removePlaceMemberListener((PlaceMemberListener) listener);
	}

	protected UserInPlace getUser(Integer memberId) {
		
		UserInPlace user;
		// get the user
		user = (UserInPlace) m_users.get(memberId);
		// Returns null when no member with this id is in the section.
		if (user != null)
			return user;
		else 
			return null;
	}

	public boolean isStage() {
		// The stage is the section whose member id equals STAGE_MEMBER_ID, which is 1.
		if (m_memberId.intValue() == STAGE_MEMBER_ID)
			return true;
		else
			return false;
	}

	protected void processSectionEvent(SectionEvent e) {
		// Every recognised id is marked consumed after its handler runs. Unknown ids fall through
		// and stay unconsumed.
		switch (e.getId()) {
			case SectionEvent.USERS_ENTERED:
				handleUsersEntered(e);
				e.setConsumed(true);
				break;

			case SectionEvent.USER_LEFT:
				handleUserLeft(e);
				e.setConsumed(true);
				break;

			case SectionEvent.ADD_ALLOWED_USERS_FAILED:
				handleAddAllowedUsersFailed(e);
				e.setConsumed(true);
				break;

			case SectionEvent.REMOVE_ALLOWED_USERS_FAILED:
				handleRemoveAllowedUsersFailed(e);
				e.setConsumed(true);
				break;

			case SectionEvent.ALLOWED_USERS_ADDED:
				handleAllowedUsersAdded(e);
				e.setConsumed(true);
				break;

			case SectionEvent.ALLOWED_USERS_REMOVED:
				handleAllowedUsersRemoved(e);
				e.setConsumed(true);
				break;

			case SectionEvent.CAPACITY_SET:
				handleCapacitySet(e);
				e.setConsumed(true);
				break;

			case SectionEvent.SET_CAPACITY_FAILED:
				handleSetCapacityFailed(e);
				e.setConsumed(true);
				break;

			default:
				// Not interested in this type of event
		}
	}

	protected void handleUsersEntered(SectionEvent e) {
		SectionListener sl;
		UserInPlace[] users = e.getEnteredUsers();

		// Users are stored before listeners run, so getUsers inside usersEntered already includes
		// them.
		for (int i=0;i<users.length;i++)
			addUser(users[i]);

		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.usersEntered(e);
		}

	}

	protected void handleAddAllowedUsersFailed(SectionEvent e) {
		SectionListener sl;

		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {
			sl = (SectionListener) j.nextElement();
			sl.addAllowedUsersFailed(e);
			}
	}
		
	/**
	 * Remove a list of users who are permitted to enter this Section.
	 *
	 * @param users Provides an array of <code>STUser</code> objects. 
	 */
	public void removeAllowedUsers(STUser users[]) {
		// Request only; the outcome comes back as ALLOWED_USERS_REMOVED or
		// REMOVE_ALLOWED_USERS_FAILED.
		sendEvent(new SectionEvent(this, SectionEvent.REMOVE_ALLOWED_USERS,
			m_place.getName(), m_place.getType(), m_place.getOrganizationName(),
			m_memberId, users));
	}

	protected void handleCapacitySet(SectionEvent e) {
		SectionListener sl;
		m_capacity = m_requestedCapacity;

		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.capacitySet(e);
		}
	}

	public void addSectionListener(SectionListener listener) {
		synchronized (this) {
			// Create a copy of the vector of listeners
			Vector v = ( Vector ) m_sectionListeners.clone();
			//add the new listener to the new vector
			v.addElement(listener);
			// set the member to the new vector of listeners
			m_sectionListeners = v;
		}		
		// Also registered for place-member events, which is possible because SectionListener
		// extends PlaceMemberListener.
		addPlaceMemberListener(listener);
	}

	protected void handleUserLeft(SectionEvent e) {
		SectionListener sl;
		UserInPlace user = e.getDepartedUser();

		//remove the user from our list
		m_users.remove(user.getMemberId());

		// The user is removed before notification, so userLeft listeners no longer find it through
		// getUsers or getUser.
		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.userLeft(e);
		}
	}

	protected void addUser(UserInPlace u) {

		// Replaces any user already stored under the same member id.
		m_users.put(u.getMemberId(), u);
	}
	
	/**
	 * Add a list of users who are permitted to enter this Section.
	 *
	 * @param users Provides an array of <code>STUser</code> objects. 
	 */
	public void addAllowedUsers(STUser users[]) {
		// Request only; the outcome comes back as ALLOWED_USERS_ADDED or ADD_ALLOWED_USERS_FAILED.
		sendEvent(new SectionEvent(this, SectionEvent.ADD_ALLOWED_USERS,
			m_place.getName(), m_place.getType(), m_place.getOrganizationName(),
			m_memberId, users));
	}

	protected void handleRemoveAllowedUsersFailed(SectionEvent e) {
		SectionListener sl;

		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.removeAllowedUsersFailed(e);
		}
	}

	protected void handleAllowedUsersRemoved(SectionEvent e) {
		SectionListener sl;

		for (Enumeration j = m_sectionListeners.elements();
				j.hasMoreElements(); ) {

			sl = (SectionListener) j.nextElement();
			sl.allowedUsersRemoved(e);
		}
    }
}
