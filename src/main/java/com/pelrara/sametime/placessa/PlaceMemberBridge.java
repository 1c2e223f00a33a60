/*
 * A place member with its own ID whose getPlace returns the place given at construction.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STSession;

class PlaceMemberBridge extends PlaceMemberImpl {
	private Place m_place;
	public Place getPlace() {
		return m_place;
	}
	public PlaceMemberBridge(STSession session, Integer id, Place place) {
		super(session, id);
		m_place = place;
	}

}
