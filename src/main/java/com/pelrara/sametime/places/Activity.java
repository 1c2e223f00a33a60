package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STSession;

/**
 * An activity added to a place (a tool its members share), as the place's snapshot or a
 * member event reports it.
 */
public class Activity extends PlaceMemberImpl {
	private Place m_place;
	private int m_type;
	private byte[] m_info;
	private boolean m_isMine;
	private boolean m_followStage;

	protected Activity(STSession session, Place place, Integer id, int type, byte[] info, boolean isMine,
			boolean followStage) {
		super(session, place.getPlaceId(), id);
		m_place = place;
		m_type = type;
		m_info = info;
		m_isMine = isMine;
		m_followStage = followStage;
	}

	public Place getPlace() {
		return m_place;
	}

	public int getActivityType() {
		return m_type;
	}
}
