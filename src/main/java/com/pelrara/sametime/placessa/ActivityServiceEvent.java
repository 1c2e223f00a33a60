/*
 * Holds one of three activity events: an activity was requested in a place, accepted with client
 * data, or declined with a reason. Each constructor asserts its id and sets only its own fields,
 * leaving the others null or 0.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.util.Debug;

public class ActivityServiceEvent extends PlacesServerEvent{

	static final int ACCEPT_ACTIVITY = 1;
	static final int DECLINE_ACTIVITY = 2;

	/**
	 * Equals Integer.MIN_VALUE + 1, far from the accept and decline ids 1 and 2.
	 */
	static final int ACTIVITY_REQUESTED = -2147483647;
	private Place m_place;
	private int m_reason;
	private MyActivity m_myActivity;
	private byte[] m_data;

	public Place getPlace () {	
		return m_place;
	}

	public MyActivity getMyActivity(){	
		return m_myActivity;
	}

	ActivityServiceEvent (Object source, int id, MyActivity myActivity, Place place) {
		super(source, id);
		Debug.stAssert(id == ACTIVITY_REQUESTED);
		m_place = place;
		m_myActivity = myActivity;
	}

	ActivityServiceEvent (Object source, int id, MyActivity myActivity, byte[] clientData) {
		super(source, id);
		Debug.stAssert(id == ACCEPT_ACTIVITY);
		m_myActivity = myActivity;
		m_data = clientData;
	}

	ActivityServiceEvent (Object source, int id, MyActivity myActivity, int reason) {
		super(source, id);
		Debug.stAssert(id == DECLINE_ACTIVITY);
		m_myActivity = myActivity;
		m_reason = reason;
	}

	
	/**
	 * Package-private; it is 0 unless the event came from the DECLINE_ACTIVITY constructor.
	 */
	int getReason () {
		return m_reason;		
	}
	
	byte[] getData(){
		
		return m_data;
	}


}
