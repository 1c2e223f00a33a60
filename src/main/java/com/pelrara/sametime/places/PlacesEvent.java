package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * Base of the client places events. The places code hands an event on from member to member and
 * rebinds its source on the way.
 */
public abstract class PlacesEvent extends STEvent {

	PlacesEvent(Object source, int id) {
		super(source, id);
	}

	public void setSource(Object source) {
		this.source = source;
	}
}
