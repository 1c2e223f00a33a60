/*
 * Tracks one member of a place: it keeps listener lists for member events and for incoming and
 * outgoing messages, plus a cache of the member's attributes. Outgoing requests (subscribe,
 * unsubscribe, text, data, attribute put/remove/query, snapshot request) are wrapped in
 * PlaceMemberEvent or handed to the session dispatcher by sendEvent. Incoming events enter through
 * processEvent, which routes them to handlers that update the cache and fan out to listeners.
 * Listener vectors are copy-on-write: each change clones, edits and swaps the field under the
 * object's lock, so handlers can enumerate a stable vector without locking. The first member
 * listener triggers a subscribe and removing the last one triggers an unsubscribe.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of {@link PlaceMember PlaceMember}. Subclasses must over ride
 * {@link #getPlace()}.
 */
public abstract class PlaceMemberImpl implements PlaceMember {
	/**
	 * Used by equals, hashCode and every outgoing event; equals and hashCode call methods on it,
	 * so it must not be null.
	 */
	protected Integer m_memberId;

	protected STSession m_session;

	/**
	 * Copy-on-write: the vector is replaced, never edited in place, so an enumeration taken by a
	 * handler keeps seeing the old contents.
	 */
	private Vector m_memberListeners = new Vector(); // PlaceMemberListener

	/**
	 * Keyed by the attribute key as an Integer; filled by ATTR_CHANGED notifications and cleared
	 * per key by ATTR_DELETED.
	 */
	private Hashtable m_attributes = new Hashtable(); // Integer ->

	// STExtendedAttribute
	private Vector m_incomingMsgListeners = new Vector(); // IncomingMessageListener

	private Vector m_outgoingMsgListeners = new Vector(); // OutgoingMessageListener

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getMemberId() {
		return m_memberId;
	}

	protected void addOutgoingMessageListener(OutgoingMessageListener outgoingMessageListener) {
		synchronized (this) {
			// Cloning and swapping keeps any enumeration already running in handleTextSent or
			// handleDataSent unaffected by the addition.
			Vector tmp = (Vector) m_outgoingMsgListeners.clone();

			tmp.addElement(outgoingMessageListener);
			m_outgoingMsgListeners = tmp;
		}

		// A combined count of 1 means this is the first message listener of either kind, e.g. 0
		// incoming and 0 outgoing before the add, so the place starts its message subscription
		// now. The check reads the fields after the lock is released.
		if (m_incomingMsgListeners.size() + m_outgoingMsgListeners.size() == 1) {
			getPlace().addMsgSubscriber();
		}
	}

	/**
	 * Replays every cached attribute as an ATTR_CHANGED event to the single given listener; the
	 * table is cloned so puts and removes during the loop do not disturb the enumeration, and the
	 * order is whatever the Hashtable yields.
	 */
	protected void sendSnapshot(PlaceMemberListener firer) {
		Hashtable tmp = (Hashtable) m_attributes.clone();
		Enumeration enumAttrs = tmp.elements();
		while (enumAttrs.hasMoreElements()) {
			STExtendedAttribute attr = (STExtendedAttribute) enumAttrs.nextElement();
			PlaceMemberEvent attrChanged = new PlaceMemberEvent(this, PlaceMemberEvent.ATTR_CHANGED, attr);
			firer.attributeChanged(attrChanged);
		}

	}

	/**
	 * Events of any other class are ignored and left unconsumed.
	 */
	protected void processEvent(PlacesServerEvent se) {
		if (se instanceof PlaceMemberEvent) {
			PlaceMemberEvent place_me = (PlaceMemberEvent) se;
			processPlaceMemberEvent(place_me);
		} else if (se instanceof MessageEvent) {
			MessageEvent msgEvent = (MessageEvent) se;
			processMessageEvent(msgEvent);
		}
	}

	protected void processMessageEvent(MessageEvent msgEvent) {
		msgEvent.setSource(this);
		// Ids outside these four cases fall through without being marked consumed.
		switch (msgEvent.getId()) {
		case MessageEvent.TEXT_RECEIVED:
			handleTextReceived(msgEvent);
			msgEvent.setConsumed(true);
			break;

		case MessageEvent.DATA_RECEIVED:
			handleDataReceived(msgEvent);
			msgEvent.setConsumed(true);
			break;

		case MessageEvent.TEXT_SENT:
			handleTextSent(msgEvent);
			msgEvent.setConsumed(true);
			break;

		case MessageEvent.DATA_SENT:
			handleDataSent(msgEvent);
			msgEvent.setConsumed(true);
			break;
		}
		return;
	}

	@Override
	public int hashCode() {
		// Hashes the place name followed by the member id, e.g. place name "lobby" and id 7 hash
		// the string "lobby7".
		StringBuffer tmp = new StringBuffer();
		tmp.append(getPlace().getName().toString());
		tmp.append(m_memberId.toString());

		return tmp.toString().hashCode();
	}

	protected void unsubscribe() {
		PlaceMemberEvent up = new PlaceMemberEvent(this, PlaceMemberEvent.UNSUBSCRIBE, getPlace(), m_memberId);

		sendEvent(up);
	}

	protected void handleAttrChanged(PlaceMemberEvent ac) {
		// The cache is updated before listeners run, so a listener calling getAttributes sees the
		// new value; a later change with the same key overwrites the entry.
		m_attributes.put(new Integer(ac.getAttributeKey()), ac.getAttribute());

		// Enumerates the vector current at this moment; listeners added during the loop are not
		// called for this event.
		Enumeration e = m_memberListeners.elements();
		while (e.hasMoreElements()) {
			PlaceMemberListener p = (PlaceMemberListener) e.nextElement();

			p.attributeChanged(ac);
		}

	}

	/**
	 * internal
	 */
	protected synchronized void addIncomingListenerWithoutSubscribing(IncomingMessageListener inm) {
		// Same clone-and-swap as the other listener lists; unlike addIncomingMessageListener it
		// never touches the place's message subscription.
		Vector tmp = (Vector) m_incomingMsgListeners.clone();
		tmp.addElement(inm);
		m_incomingMsgListeners = tmp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendData(int aType, byte[] data) {
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.SEND_DATA, getPlace(), m_memberId, aType,
				data);

		sendEvent(me);
	}

	protected void handleTextSent(MessageEvent me) {
		Enumeration elem = m_outgoingMsgListeners.elements();
		while (elem.hasMoreElements()) {
			OutgoingMessageListener oml = (OutgoingMessageListener) elem.nextElement();

			oml.textSent(me);
		}
	}

	protected void handleDataSent(MessageEvent me) {
		Enumeration elem = m_outgoingMsgListeners.elements();
		while (elem.hasMoreElements()) {
			OutgoingMessageListener oml = (OutgoingMessageListener) elem.nextElement();

			oml.dataSent(me);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o instanceof PlaceMemberImpl) {
			PlaceMemberImpl pmi = (PlaceMemberImpl) o;

			// Two members are equal only when both the member id and the place match; null or any
			// other class gives false through instanceof.
			if (m_memberId.equals(pmi.getMemberId()) && (getPlace().equals(pmi.getPlace()))) {
				equals = true;
			}
		}

		return equals;
	}

	protected void addPlaceMemberListener(PlaceMemberListener placeMemberListener) {
		boolean first;
		synchronized (this) {
			Vector tmp = (Vector) m_memberListeners.clone();

			tmp.addElement(placeMemberListener);
			m_memberListeners = tmp;
			// Computed inside the lock so only one concurrent caller can see a size of 1 and
			// subscribe.
			first = tmp.size() == 1;
		}

		// Only the first listener subscribes; later ones already share that subscription, so they
		// ask for a snapshot of the cached attributes instead of a fresh subscribe.
		if (first) {
			subscribe();
		} else {
			requestSnapshot(placeMemberListener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addIncomingMessageListener(IncomingMessageListener incomingMessageListener) {
		addIncomingListenerWithoutSubscribing(incomingMessageListener);

		// Same first-listener test as in addOutgoingMessageListener.
		if (m_incomingMsgListeners.size() + m_outgoingMsgListeners.size() == 1) {
			getPlace().addMsgSubscriber();
		}
	}

	protected void removeOutgoingMessageListener(OutgoingMessageListener outgoingMessageListener) {
		synchronized (this) {
			Vector tmp = (Vector) m_outgoingMsgListeners.clone();

			tmp.removeElement(outgoingMessageListener);
			m_outgoingMsgListeners = tmp;
		}

		// Once both lists are empty the place drops its message subscription; this also happens
		// when the removed listener was never registered but both lists are empty.
		if (m_incomingMsgListeners.isEmpty() && m_outgoingMsgListeners.isEmpty()) {
			getPlace().removeMsgSubscriber();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract Place getPlace();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putAttribute(STAttribute attr) {
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.CHANGE_ATTR, getPlace(), m_memberId, attr);

		sendEvent(me);
	}

	protected void handleGetAttrFailed(PlaceMemberEvent memberEvent) {
		Enumeration e = m_memberListeners.elements();
		while (e.hasMoreElements()) {
			PlaceMemberListener p = (PlaceMemberListener) e.nextElement();
			p.queryAttributeFailed(memberEvent);
		}
	}

	protected void handleTextReceived(MessageEvent me) {
		Enumeration elem = m_incomingMsgListeners.elements();
		while (elem.hasMoreElements()) {
			IncomingMessageListener iml = (IncomingMessageListener) elem.nextElement();

			iml.textReceived(me);
		}
	}

	protected void handleDataReceived(MessageEvent me) {
		Enumeration elem = m_incomingMsgListeners.elements();
		while (elem.hasMoreElements()) {
			IncomingMessageListener iml = (IncomingMessageListener) elem.nextElement();

			iml.dataReceived(me);
		}
	}

	/**
	 * internal
	 */
	protected synchronized void removeIncomingListenerWithoutSubscribing(IncomingMessageListener inm) {
		Vector tmp = (Vector) m_incomingMsgListeners.clone();

		tmp.removeElement(inm);
		m_incomingMsgListeners = tmp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeAttribute(int attributeKey) {
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.DELETE_ATTR, getPlace(), m_memberId,
				attributeKey);

		sendEvent(me);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void queryAttribute(int key) {
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.GET_ATTR, getPlace(), m_memberId, key);

		sendEvent(me);
	}

	protected PlaceMemberImpl(STSession session, Integer memberId) {
		m_session = session;
		m_memberId = memberId;
	}

	protected void handleSendFailed(PlaceMemberEvent memberEvent) {
		Enumeration e = m_memberListeners.elements();
		while (e.hasMoreElements()) {
			PlaceMemberListener p = (PlaceMemberListener) e.nextElement();
			p.sendFailed(memberEvent);
		}

	}

	protected void handleAttrDeleted(PlaceMemberEvent ad) {
		// Removing a key that is not cached does nothing to the table, but listeners are still
		// notified.
		m_attributes.remove(new Integer(ad.getAttributeKey()));
		Enumeration e = m_memberListeners.elements();
		while (e.hasMoreElements()) {
			PlaceMemberListener p = (PlaceMemberListener) e.nextElement();

			p.attributeRemoved(ad);
		}
	}

	protected void handleChangeAttrFailed(PlaceMemberEvent memberEvent) {
		Enumeration e = m_memberListeners.elements();
		while (e.hasMoreElements()) {
			PlaceMemberListener p = (PlaceMemberListener) e.nextElement();
			p.putAttributeFailed(memberEvent);
		}
	}

	protected void subscribe() {
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.SUBSCRIBE, getPlace(), m_memberId);

		sendEvent(me);
	}

	protected void handleDeleteAttrFailed(PlaceMemberEvent memberEvent) {
		Enumeration e = m_memberListeners.elements();
		while (e.hasMoreElements()) {
			PlaceMemberListener p = (PlaceMemberListener) e.nextElement();
			p.removeAttributeFailed(memberEvent);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Enumeration getAttributes() {
		// Callers get an enumeration over a copy, so later attribute changes do not affect it.
		Hashtable tmp = (Hashtable) m_attributes.clone();
		return tmp.elements();
	}

	protected void requestSnapshot(PlaceMemberListener pml) {
		// The event carries the listener; when a FIRE_SNAPSHOT event holding it comes back,
		// processPlaceMemberEvent passes it to sendSnapshot.
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.REQUEST_SNAPSHOT, pml);
		sendEvent(me);
	}

	/**
	 * internal
	 */
	protected boolean hasIncomingListeners() {
		if (m_incomingMsgListeners.isEmpty()) {
			return false;
		}
		return true;
	}

	protected void removePlaceMemberListener(PlaceMemberListener placeMemberListener) {
		boolean last;
		synchronized (this) {
			Vector tmp = (Vector) m_memberListeners.clone();

			tmp.removeElement(placeMemberListener);
			m_memberListeners = tmp;
			// Like first in addPlaceMemberListener, decided inside the lock so only one remover
			// unsubscribes.
			last = tmp.isEmpty();
		}

		if (last) {
			unsubscribe();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeIncomingMessageListener(IncomingMessageListener incomingMessageListener) {
		removeIncomingListenerWithoutSubscribing(incomingMessageListener);

		if (m_incomingMsgListeners.isEmpty() && m_outgoingMsgListeners.isEmpty()) {
			getPlace().removeMsgSubscriber();
		}
	}

	/**
	 * internal
	 */
	protected boolean hasOutgoingListeners() {
		if (m_outgoingMsgListeners.isEmpty()) {
			return false;
		}
		return true;
	}

	protected void sendEvent(STEvent stEvent) {
		// Every outgoing request in this class goes through the session's dispatcher.
		m_session.getDispatcher().sendEvent(stEvent);
	}

	protected void processPlaceMemberEvent(PlaceMemberEvent memberEvent) {
		// Setting the source to this member makes PlaceMemberEvent.getPlaceMember return this
		// object to listeners.
		memberEvent.setSource(this);
		switch (memberEvent.getId()) {
		case PlaceMemberEvent.ATTR_CHANGED:
			handleAttrChanged(memberEvent);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.ATTR_DELETED:
			handleAttrDeleted(memberEvent);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.SUBSCRIBE_FAILED:
			// A failed subscribe is only logged; no listener is told.
			Debug.println("PLACES: BUG: Subscribe failed on member " + m_memberId);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.SEND_FAILED:
			handleSendFailed(memberEvent);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.GET_ATTR_FAILED:
			handleGetAttrFailed(memberEvent);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.CHANGE_ATTR_FAILED:
			handleChangeAttrFailed(memberEvent);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.DELETE_ATTR_FAILED:
			handleDeleteAttrFailed(memberEvent);
			memberEvent.setConsumed(true);
			break;

		case PlaceMemberEvent.FIRE_SNAPSHOT:
			// The snapshot goes only to the listener carried in the event, not to all member
			// listeners.
			PlaceMemberListener pml = memberEvent.getListener();
			sendSnapshot(pml);

			memberEvent.setConsumed(true);
			break;

		}
		return;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendText(String text) {
		PlaceMemberEvent me = new PlaceMemberEvent(this, PlaceMemberEvent.SEND_TEXT, getPlace(), m_memberId, text);

		sendEvent(me);
	}
}
