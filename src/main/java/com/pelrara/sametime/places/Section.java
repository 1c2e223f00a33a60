/*
 * Adds the users of one section to the member logic: a table of UserInPlace by member id, filled
 * by USERS_ENTERED and thinned by USER_LEFT, and a second copy-on-write list of SectionListeners.
 * Adding a section listener also registers it as a member listener, so the first one subscribes
 * and each later one receives a snapshot of attributes plus users. SectionEvents are handled here,
 * and other events fall through to the member handling.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A section of a place, with the users in it. The stage is the section with member id 1.
 * Section listeners hear users enter and leave once the first of them subscribed.
 */
public class Section extends PlaceMemberImpl {
	static final int STAGE_MEMBER_ID = 1;

	private Place m_place;
	private int m_type;
	private Hashtable m_users = new Hashtable(); // Integer memberId -> UserInPlace
	private Vector m_sectionListeners = new Vector(); // SectionListener, copy-on-write

	protected Section(STSession session, Place place, Integer memberId, int type) {
		super(session, place.getPlaceId(), memberId);
		m_place = place;
		m_type = type;
	}

	public Place getPlace() {
		return m_place;
	}

	public boolean isStage() {
		return m_memberId.intValue() == STAGE_MEMBER_ID;
	}

	public void addSectionListener(SectionListener listener) {
		synchronized (this) {
			Vector v = (Vector) m_sectionListeners.clone();
			v.addElement(listener);
			m_sectionListeners = v;
		}
		// The listener joins both lists: section callbacks come from this class, attribute
		// callbacks from the base list that also drives subscription.
		addPlaceMemberListener(listener);
	}

	public void removeSectionListener(SectionListener listener) {
		synchronized (this) {
			Vector v = (Vector) m_sectionListeners.clone();
			v.removeElement(listener);
			m_sectionListeners = v;
		}
		removePlaceMemberListener(listener);
	}

	public void addAllowedUsers(STUser[] users) {
		sendEvent(new SectionEvent(this, SectionEvent.ADD_ALLOWED_USERS, m_placeId, m_memberId, users));
	}

	public void removeAllowedUsers(STUser[] users) {
		sendEvent(new SectionEvent(this, SectionEvent.REMOVE_ALLOWED_USERS, m_placeId, m_memberId, users));
	}

	/**
	 * After the attributes, the new listener gets the users known to be here, in one
	 * usersEntered.
	 */
	protected void sendSnapshot(PlaceMemberListener listener) {
		super.sendSnapshot(listener);
		// Works on a copy, so users entering or leaving during the snapshot cannot change the
		// array's size; three known users give one usersEntered call with an array of three, and
		// none gives no call.
		Hashtable users = (Hashtable) m_users.clone();
		if (users.isEmpty())
			return;
		UserInPlace[] a = new UserInPlace[users.size()];
		int i = 0;
		for (Enumeration e = users.elements(); e.hasMoreElements();)
			a[i++] = (UserInPlace) e.nextElement();
		((SectionListener) listener).usersEntered(new SectionEvent(this, SectionEvent.USERS_ENTERED, a));
	}

	public void processPlacesEvent(PlacesEvent event) {
		if (!(event instanceof SectionEvent)) {
			super.processPlacesEvent(event);
			return;
		}
		SectionEvent ev = (SectionEvent) event;
		ev.setSource(this);
		if (ev.getId() == SectionEvent.USERS_ENTERED) {
			UserInPlace[] users = ev.getUsers();
			// A user reported again under the same member id replaces the old entry instead of
			// being added twice.
			for (int i = 0; i < users.length; i++)
				m_users.put(users[i].getMemberId(), users[i]);
		} else if (ev.getId() == SectionEvent.USER_LEFT) {
			m_users.remove(ev.getUser().getMemberId());
		}
		for (Enumeration e = m_sectionListeners.elements(); e.hasMoreElements();) {
			SectionListener l = (SectionListener) e.nextElement();
			switch (ev.getId()) {
			case SectionEvent.USERS_ENTERED: l.usersEntered(ev); break;
			case SectionEvent.USER_LEFT: l.userLeft(ev); break;
			case SectionEvent.ADD_ALLOWED_USERS_FAILED: l.addAllowedUsersFailed(ev); break;
			case SectionEvent.REMOVE_ALLOWED_USERS_FAILED: l.removeAllowedUsersFailed(ev); break;
			}
		}
		// Marked consumed even for ids without a case, so such an event reaches no other handler
		// here.
		ev.setConsumed(true);
	}
}
