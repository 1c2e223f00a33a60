/*
 * Holds one message with its direction flag, the known party, and the other party as an id only.
 * All fields are set in the constructor and read through package-private getters.
 */
package com.pelrara.sametime.placessa;

class BufferedMessage {
		
	Integer m_unknownPartyId;
	PlaceMember m_knownParty;
	byte[] m_message;
	boolean m_isIncoming; //true if it's incoming.
	
	boolean isIncoming() {
		return m_isIncoming;
	}
	public BufferedMessage (Integer fakeId, PlaceMember knownParty, byte[] message, boolean isIncoming) {
		this.m_unknownPartyId = fakeId;
		m_knownParty = knownParty;
		m_message = message;
		this.m_isIncoming = isIncoming;
		
	}
	
	
	byte[] getMessage() {
		return m_message;
	}
	
	Integer getUnknownPartyId() {
		return m_unknownPartyId;
	}
	
	PlaceMember getKnownParty() {
		return m_knownParty;
	}
	
}
