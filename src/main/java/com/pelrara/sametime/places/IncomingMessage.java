package com.pelrara.sametime.places;

/**
 * A message from a member not known yet, kept until its properties arrive.
 */
class IncomingMessage {
	private Integer m_senderId;
	private Integer m_receiverId;
	private byte[] m_message;

	IncomingMessage(Integer senderId, Integer receiverId, byte[] message) {
		m_senderId = senderId;
		m_receiverId = receiverId;
		m_message = message;
	}

	Integer getSenderId() {
		return m_senderId;
	}

	Integer getReceiverId() {
		return m_receiverId;
	}

	byte[] getMessage() {
		return m_message;
	}
}
