/*
 * Represents an activity in a place, built on PlaceMemberImpl. Activity listeners are registered
 * as ordinary place-member listeners, and the outgoing-message methods pass straight to the
 * superclass. Type, data, provider flag and place are fixed when the object is built, and only the
 * adder can be replaced later, through setAdder.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STSession;

public class Activity extends PlaceMemberImpl{

	private int m_activityType;
	private byte[] m_data;
	private Place m_place;
	private boolean m_hasProvider;
	private PlaceMember m_adder;

	public void removeActivityListener(ActivityListener activityListener) {
		
		removePlaceMemberListener(activityListener);
	}

	public void addOutgoingMessageListener(OutgoingMessageListener messageListener) {	
		
		super.addOutgoingMessageListener(messageListener);
	}

	public Place getPlace() {
		
		return m_place;
	}

	/**
	 * Passes only session and id to PlaceMemberImpl; the place and the activity details are kept
	 * in this class.
	 */
	protected Activity (STSession session, Place place, Integer id, int activityType, byte[] activityData, PlaceMember adder, boolean hasProvider) {
		super(session, id);
		m_place = place;
		m_activityType = activityType;
		m_data = activityData;
		m_hasProvider = hasProvider;
		m_adder = adder;
	}

	public void addActivityListener (ActivityListener activityListener) {
		addPlaceMemberListener(activityListener);
	}

	public boolean hasProvider() {

		return m_hasProvider;
	}

	/**
	 * Returns the same array passed to the constructor, so a caller that writes to it changes this
	 * activity's data.
	 */
	public byte[] getActivityData() {
		
		return m_data;
	}

	public void removeOutgoingMessageListener(OutgoingMessageListener messageListener) {
		super.removeOutgoingMessageListener(messageListener);
	}
	
	public PlaceMember getAdder () {
		return m_adder;	
	}

	/**
	 * Protected, so only this package and subclasses can set the adder after construction;
	 * MyActivity starts with it null.
	 */
	protected void setAdder(PlaceMember addingMember){
		m_adder = addingMember;
	}

	public int getActivityType() {
		
		return m_activityType;
	}

}
