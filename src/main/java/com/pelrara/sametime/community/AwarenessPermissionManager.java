package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.UtilLibrary;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	Handles awareness permission requests through the privacy list of an STBase.
 */
public class AwarenessPermissionManager implements MyPrivacyListener {

	/**
	 * add and remove are synchronized and replace the vector with a changed copy. The dispatch
	 * loops enumerate a snapshot without locking, and listener changes during dispatch take effect
	 * next time.
	 */
	private Vector m_listeners = new Vector();
	private STBase m_vpBase;

	/**
	 * Remove a listener from the AwarenessPermissionManager.
	 * 
	 * @param l The AwarenessPermissionListener to remove.
	 */
	public synchronized void removeAwarenessPermissionListener(AwarenessPermissionListener l) {

		Vector tmp = (Vector)m_listeners.clone();
		tmp.removeElement(l);
		m_listeners = tmp;
	}

	/**
	 * Cancel the sametime.awareness privilege of the given users.
	 * 
	 * @param users An array of STUsers whose user IDs will be removed
	 * from the people of the privacy list.
	 */
	public void cancelAwarenessPermissionRequest(STUser[] users) {
		cancelVisibility(users);
	}
	
	private void cancelVisibility(STUser[] users) {
		// Get the old list.
		STPrivacyList privacyList = m_vpBase.getPrivacy();

		// Create a Hashtable to hold the people that I want to remove/subtract.
		Hashtable subtractHash = new Hashtable();
		STObjectImpl user;
		for (int i = 0; i < users.length; i++) {
			user = (STObjectImpl)users[i];
			// Users are keyed by id, so duplicates collapse to one entry. Each user must be an
			// STObjectImpl or the cast throws.
			subtractHash.put(user.getId(), user);
		}

		// The new people table is the old one minus every id in subtractHash. Ids not present are
		// ignored.
		Hashtable peopleList = UtilLibrary.subtractTables(privacyList.getPeople(), subtractHash);

		// Nobody is granted; the removed users are passed as the last list.
		Hashtable granceesList = new Hashtable();
		// The removed users are passed as the requestors argument of the new list, and the
		// grantees are empty.
		Hashtable requestorsList = subtractHash;
		
		// Create the new list and send it. 
		STPrivacyList myNewPrivacyList = new STPrivacyList(privacyList.isExcluding(), peopleList, granceesList, requestorsList);
		// The excluding flag is kept from the old list. A denial comes back through
		// changeMyPrivacyDenied.
		m_vpBase.setPrivacy(myNewPrivacyList);
	}
	
	/**
	 * Dispatches an AwarenessPermissionEvent to the registered listeners.
	 */
	protected void processAwarenessPermissionsEvent(AwarenessPermissionEvent e) {

		AwarenessPermissionListener lsnr;
		for (Enumeration en = m_listeners.elements(); en.hasMoreElements();) {

			lsnr = (AwarenessPermissionListener)en.nextElement();
			// Only request and cancel events are dispatched here; any other id reaches no
			// listener.
			switch (e.getId()) {
				case AwarenessPermissionEvent.GOT_AWARENESS_PERMISSION_REQUESTS:
					// The source and consumed flag are set on each pass, but every listener still
					// receives the event.
					e.setSource(this);
					lsnr.AwarenessPermissionRequest(e);
					e.setConsumed(true);
					break;
				case AwarenessPermissionEvent.AWARENESS_PERMISSION_REQ_CANCELLED:
					e.setSource(this);
					lsnr.AwarenessPermissionRequestCanceled(e);
					e.setConsumed(true);
					break;
			}
		}
	}

	/**
	 * Creates the manager and registers it for privacy events of the base's login.
	 * 
	 * @param base The base whose privacy list this manager changes.
	 */
	AwarenessPermissionManager(STBase base) {

		m_vpBase = base;
		// Registering here routes privacy denials from the login to this manager's listeners.
		base.getLogin().addMyPrivacyListener(this);
	}

	/**
	 * Add a listener to the AwarenessPermissionManager.
	 * 
	 * @param l The <code>AwarenessPermissionListener</code> to add.
	 */
	public synchronized void addAwarenessPermissionListener(AwarenessPermissionListener l) {
		Vector tmp = (Vector)m_listeners.clone();
		tmp.addElement(l);
		m_listeners = tmp;
	}

	/**
	 * Accept a request to grant a user the sametime.awareness privilege.
	 * 
	 * @param user The STUser who requested the sametime.awareness privilege.
	 * Nothing happens if the user is not among the requestors.
	 */
	public void acceptAwarenessPermissionRequest(STUser user) {
		// Only a user whose id is in the current requestors table is acted on.
		if (m_vpBase.getPrivacy().getRequestors().containsKey(user.getId())) {
			STUser []users = new STUser[1];
			users[0] = user;
			requestVisibility(users);
		}
	}

	/**
	 * Decline a request to grant a user the sametime.awareness privilege.
	 * This does the same thing as calling 
	 * {@link #cancelAwarenessPermissionRequest(com.pelrara.sametime.core.types.STUser[])},
	 * but acts on only one user.
	 * 
	 * @param user The STUser who requested the sametime.awareness privilege.
	 * Nothing happens if the user is not among the requestors.
	 */
	public void declineAwarenessPermissionRequest(STUser user) {
		if (m_vpBase.getPrivacy().getRequestors().containsKey(user.getId())) {
			STUser []users = new STUser[1];
			users[0] = user;
			cancelVisibility(users);
		}
	}

	/**
	 * Does nothing.
	 * @param event The privacy event.
	 */
	public void myPrivacyChanged(MyPrivacyEvent event) {
	}
	
	/**
	 * Grant the given users the sametime.awareness privilege by adding
	 * them to the people of the privacy list.
	 * 
	 * @param users An array of STUsers to add.
	 */
	public void requestAwarenessPermission(STUser[] users) {
		requestVisibility(users);
	}
	
	private void requestVisibility(STUser[] users) {
		// Get the old list.
		STPrivacyList privacyList = m_vpBase.getPrivacy();

		// Create a Hashtable to hold the people that I want to add.
		Hashtable addHash = new Hashtable();
		STObjectImpl user;
		for (int i = 0; i < users.length; i++) {
			user = (STObjectImpl)users[i];
			addHash.put(user.getId(), user);
		}

		// Added users are joined by id into the existing people table.
		Hashtable peopleList = UtilLibrary.joinTables(privacyList.getPeople(), addHash);
		// The added users are sent as the grantees, and the requestors argument is empty.
		Hashtable granceesList = addHash;
		Hashtable requestorsList = new Hashtable();
				
		// Create the new list and send it. 
		STPrivacyList myNewPrivacyList = new STPrivacyList(privacyList.isExcluding(), peopleList, granceesList, requestorsList);
		m_vpBase.setPrivacy(myNewPrivacyList);
	}
	
	/**
	 * Your request to set your MyPrivacy list has failed.
	 * 
	 * @param event The event that indicates what happened.
	 * @see AwarenessPermissionEvent#AWARENESS_PERMISSION_REQ_FAILED
	 */
	public void changeMyPrivacyDenied(MyPrivacyEvent event) {
		AwarenessPermissionListener lsnr;
		for (Enumeration en = m_listeners.elements(); en.hasMoreElements();) {

			lsnr = (AwarenessPermissionListener)en.nextElement();

			// Each listener gets a new event carrying the denial reason from the privacy event.
			lsnr.AwarenessPermissionRequestFailed(new AwarenessPermissionEvent(this, AwarenessPermissionEvent.AWARENESS_PERMISSION_REQ_FAILED, event.getReason()));
		}
	}
}
