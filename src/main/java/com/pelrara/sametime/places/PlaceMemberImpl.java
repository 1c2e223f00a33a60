/*
 * Keeps the client's copy of one place member: its place and member ids, an attribute table
 * updated from incoming notices, and a copy-on-write listener list. Each request method wraps its
 * arguments in a PlaceMemberEvent and hands it to the session's dispatcher. Incoming events come
 * back through processPlacesEvent, which rebinds their source to this member, updates the table,
 * then calls the matching callback on every listener. The listener count drives the subscription:
 * the first listener sends SUBSCRIBE, later ones REQUEST_SNAPSHOT, and removing the last sends
 * UNSUBSCRIBE.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A place member as the client keeps it: its ids, its attributes as last reported, and its
 * listeners. Requests go out as PlaceMemberEvents through the session's dispatcher; PlacesImpl
 * hands the notifications back through processPlacesEvent.
 */
public class PlaceMemberImpl implements PlaceMember {
	protected STSession m_session;
	protected Integer m_placeId;
	protected Integer m_memberId;

	/** Copy-on-write, so a dispatch loop never sees the list change. */
	private Vector m_memberListeners = new Vector(); // PlaceMemberListener
	/**
	 * Holds the latest attribute per key from ATTR_CHANGED and drops a key on ATTR_DELETED;
	 * Hashtable is synchronized, so the dispatch thread and getAttributes can use it at once.
	 */
	private Hashtable m_attributes = new Hashtable(); // Integer key -> STExtendedAttribute

	public PlaceMemberImpl(STSession session, Integer placeId, Integer memberId) {
		m_session = session;
		m_placeId = placeId;
		m_memberId = memberId;
	}

	public Integer getMemberId() {
		return m_memberId;
	}

	/**
	 * Members that know their place override this.
	 */
	public Place getPlace() {
		return null;
	}

	public void changeAttribute(STExtendedAttribute attribute) {
		sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.CHANGE_ATTR, m_placeId, m_memberId, attribute));
	}

	public void removeAttribute(int key) {
		sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.DELETE_ATTR, m_placeId, m_memberId, key));
	}

	public void queryAttrContent(int key) {
		sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.GET_ATTR, m_placeId, m_memberId, key));
	}

	public Enumeration getAttributes() {
		// Enumerates a shallow copy, so attributes that change during the enumeration do not
		// disturb it; the attribute objects themselves are shared.
		return ((Hashtable) m_attributes.clone()).elements();
	}

	public void sendText(String text) {
		sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.SEND_TEXT, m_placeId, m_memberId, text));
	}

	public void sendData(int type, byte[] data) {
		sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.SEND_DATA, m_placeId, m_memberId, type, data));
	}

	/**
	 * The first listener subscribes to the member; a later one gets a snapshot of what is known.
	 */
	protected void addPlaceMemberListener(PlaceMemberListener listener) {
		boolean first;
		synchronized (this) {
			// The list is cloned, changed and swapped in under the lock, so a dispatch loop still
			// enumerating the old Vector is unaffected.
			Vector v = (Vector) m_memberListeners.clone();
			v.addElement(listener);
			m_memberListeners = v;
			// Decided inside the lock, but the event is sent outside it; with no listeners the
			// first add gives size 1 and SUBSCRIBE, and a second add gives size 2 and
			// REQUEST_SNAPSHOT. Adding the same listener twice stores it twice, so it then gets
			// every callback twice.
			first = v.size() == 1;
		}
		if (first)
			sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.SUBSCRIBE, m_placeId, m_memberId));
		else
			sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.REQUEST_SNAPSHOT, listener));
	}

	protected void removePlaceMemberListener(PlaceMemberListener listener) {
		boolean last;
		synchronized (this) {
			Vector v = (Vector) m_memberListeners.clone();
			// A listener that is not registered returns without sending anything; only its first
			// occurrence is removed.
			if (!v.removeElement(listener))
				return;
			m_memberListeners = v;
			// UNSUBSCRIBE goes out only when this removal leaves the list empty.
			last = v.isEmpty();
		}
		if (last)
			sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.UNSUBSCRIBE, m_placeId, m_memberId));
	}

	protected void sendEvent(STEvent event) {
		// The dispatcher is fetched from the session on each send rather than being cached.
		m_session.getDispatcher().sendEvent(event);
	}

	/**
	 * Sends each known attribute to the one listener, as a changed attribute.
	 */
	protected void sendSnapshot(PlaceMemberListener listener) {
		for (Enumeration e = getAttributes(); e.hasMoreElements();)
			listener.attributeChanged(new PlaceMemberEvent(this, PlaceMemberEvent.ATTR_CHANGED, (STExtendedAttribute) e.nextElement()));
	}

	public void processPlacesEvent(PlacesEvent event) {
		if (event instanceof PlaceMemberEvent)
			processPlaceMemberEvent((PlaceMemberEvent) event);
	}

	protected void processPlaceMemberEvent(PlaceMemberEvent event) {
		// Rebinding makes getPlaceMember on the event return this member for every listener called
		// below.
		event.setSource(this);
		int id = event.getId();
		// The key is boxed as an Integer, which compares by value, so a later delete with the same
		// key finds the entry that this put stored.
		if (id == PlaceMemberEvent.ATTR_CHANGED)
			m_attributes.put(new Integer(event.getAttributeKey()), event.getAttribute());
		else if (id == PlaceMemberEvent.ATTR_DELETED)
			m_attributes.remove(new Integer(event.getAttributeKey()));
		else if (id == PlaceMemberEvent.SUBSCRIBE_FAILED) {
			// A failed subscription is only logged; listeners never hear of it.
			Debug.println("PLACES: Subscribe failed on member " + m_memberId);
			event.setConsumed(true);
			return;
		} else if (id == PlaceMemberEvent.FIRE_SNAPSHOT) {
			// Only the listener carried in the event gets the replay, and the early return keeps
			// the others from seeing it again.
			sendSnapshot(event.getListener());
			event.setConsumed(true);
			return;
		}
		// Reads the current list once, so a listener added during the loop is not called this
		// time. Ids with no case below, such as requests, reach no listener but are still marked
		// consumed.
		for (Enumeration e = m_memberListeners.elements(); e.hasMoreElements();) {
			PlaceMemberListener l = (PlaceMemberListener) e.nextElement();
			switch (id) {
			case PlaceMemberEvent.ATTR_CHANGED: l.attributeChanged(event); break;
			case PlaceMemberEvent.ATTR_DELETED: l.attributeRemoved(event); break;
			case PlaceMemberEvent.SEND_FAILED: l.sendFailed(event); break;
			case PlaceMemberEvent.GET_ATTR_FAILED: l.queryAttrContentFailed(event); break;
			case PlaceMemberEvent.CHANGE_ATTR_FAILED: l.changeAttributeFailed(event); break;
			case PlaceMemberEvent.DELETE_ATTR_FAILED: l.removeAttributeFailed(event); break;
			}
		}
		event.setConsumed(true);
	}
}
