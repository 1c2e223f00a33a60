/*
 * Represents the session's own user in a place: changeSection sends a request event, and
 * processPlacesEvent delivers the MyselfEvent notifications to message or section listeners. Every
 * add or remove replaces a listener vector instead of changing it, so dispatch reads a fixed
 * snapshot without locking. Other event types go on to UserInPlace.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUserInstance;

import java.util.Enumeration;
import java.util.Vector;

/**
 * My own user in a place: receives the messages sent to me, my section or the place, and moves
 * me between sections.
 */
public class MyselfInPlace extends UserInPlace {

	private Vector m_msgListeners = new Vector(); // MyMsgListener, copy-on-write
	private Vector m_sectionListeners = new Vector(); // MySectionListener, copy-on-write

	MyselfInPlace(STSession session, Integer memberId, Place place, Section section, STUserInstance me) {
		// Id, name and login come from my current login's user instance; the version is unknown.
		super(session, memberId, place, section, me.getId(), me.getName(), me.getLoginId(), me.getLoginType(),
				USER_VERSION_UNKNOWN);
	}

	public void changeSection(Section section) {
		// Only sends the request; m_section changes when a SECTION_CHANGED event comes back.
		m_impl.sendEvent(new MyselfEvent(this, MyselfEvent.CHANGE_SECTION, m_place.getPlaceId(), section.getMemberId()));
	}

	public synchronized void addMyMsgListener(MyMsgListener listener) {
		// Clone, change, then swap, so an enumeration running in processPlacesEvent keeps its old
		// vector.
		Vector v = (Vector) m_msgListeners.clone();
		v.addElement(listener);
		m_msgListeners = v;
	}

	public synchronized void removeMyMsgListener(MyMsgListener listener) {
		Vector v = (Vector) m_msgListeners.clone();
		v.removeElement(listener);
		m_msgListeners = v;
	}

	public synchronized void addMySectionListener(MySectionListener listener) {
		Vector v = (Vector) m_sectionListeners.clone();
		v.addElement(listener);
		m_sectionListeners = v;
	}

	public synchronized void removeMySectionListener(MySectionListener listener) {
		Vector v = (Vector) m_sectionListeners.clone();
		v.removeElement(listener);
		m_sectionListeners = v;
	}

	public void processPlacesEvent(PlacesEvent event) {
		if (!(event instanceof MyselfEvent)) {
			super.processPlacesEvent(event);
			return;
		}
		MyselfEvent ev = (MyselfEvent) event;
		// Listeners see this object as the event's source.
		ev.setSource(this);
		if (ev.getId() == MyselfEvent.SECTION_CHANGED)
			m_section = ev.getSection();
		// Text and data go to message listeners; any other id goes to section listeners, and an id
		// without a case below reaches none of them.
		Enumeration e = (ev.getId() == MyselfEvent.TEXT_RECEIVED || ev.getId() == MyselfEvent.DATA_RECEIVED)
				? m_msgListeners.elements() : m_sectionListeners.elements();
		while (e.hasMoreElements()) {
			Object l = e.nextElement();
			switch (ev.getId()) {
			case MyselfEvent.TEXT_RECEIVED: ((MyMsgListener) l).textReceived(ev); break;
			case MyselfEvent.DATA_RECEIVED: ((MyMsgListener) l).dataReceived(ev); break;
			case MyselfEvent.SECTION_CHANGED: ((MySectionListener) l).sectionChanged(ev); break;
			case MyselfEvent.CHANGE_SECTION_FAILED: ((MySectionListener) l).changeSectionFailed(ev); break;
			}
		}
		// Marked consumed once all listeners of the chosen vector have been called.
		ev.setConsumed(true);
	}
}
