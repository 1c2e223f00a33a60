/*
 * Registers itself with the session under COMP_NAME, makes Place objects on request and takes
 * availability from PlacesImpl. Service up and down notices that arrive as PlacesServiceEvents are
 * passed to each entry of a copy-on-write listener list, while every other event goes to STComp's
 * default handling.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Places component: makes Place objects and reports the places service's state to its
 * listeners. The protocol work is done by PlacesImpl.
 */
public class PlacesComp extends STComp implements PlacesService {

	private PlacesImpl m_impl;
	private Vector m_listeners = new Vector();

	public PlacesComp(STSession session) throws DuplicateObjectException {
		super(COMP_NAME, session);
		m_impl = new PlacesImpl(session);
		// Runs after m_impl is assigned, so isServiceAvailable finds it set once the component is
		// registered.
		session.registerComponent(getName(), this);
	}

	public Place createPlace(String name, String displayName, EncLevel encLevel, int placeType, short publishMode) {
		// Each call builds a new Place and sends nothing; two calls with the same name give two
		// separate objects.
		return new Place(getSession(), name, displayName, encLevel, placeType, publishMode);
	}

	public boolean isServiceAvailable() {
		return m_impl.isServiceUp();
	}

	public synchronized void addPlacesServiceListener(PlacesServiceListener listener) {
		Vector v = (Vector) m_listeners.clone();
		v.addElement(listener);
		m_listeners = v;
	}

	public synchronized void removePlacesServiceListener(PlacesServiceListener listener) {
		Vector v = (Vector) m_listeners.clone();
		// Removing a listener that is not in the list leaves an equal copy in place.
		v.removeElement(listener);
		m_listeners = v;
	}

	protected void processSTEvent(STEvent event) {
		if (!(event instanceof PlacesServiceEvent)) {
			super.processSTEvent(event);
			return;
		}
		PlacesServiceEvent ev = (PlacesServiceEvent) event;
		for (Enumeration e = m_listeners.elements(); e.hasMoreElements();) {
			PlacesServiceListener l = (PlacesServiceListener) e.nextElement();
			// Any id other than SERVICE_AVAILABLE is delivered as serviceUnavailable.
			if (ev.getId() == PlacesServiceEvent.SERVICE_AVAILABLE)
				l.serviceAvailable(ev);
			else
				l.serviceUnavailable(ev);
		}
		ev.setConsumed(true);
	}
}
