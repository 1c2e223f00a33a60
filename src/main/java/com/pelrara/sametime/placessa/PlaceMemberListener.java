package com.pelrara.sametime.placessa;

/**
 * <p>
 * Implement this interface if you want to receive events regarding the state of
 * a member of a place. This includes such events as updates to a member's
 * attributes, inability to update an attribute, or the inability to set or get
 * an attribute.
 * 
 * @see PlaceMember#sendText
 * @see PlaceMember#sendData
 */
public interface PlaceMemberListener {
	/**
	 * Called if there was a failure deleting an attribute.
	 * 
	 * @see PlaceMember#removeAttribute
	 * @see PlaceMemberEvent#getReason()
	 */
	void removeAttributeFailed(PlaceMemberEvent pmEvent);

	/**
	 * Called if there was a failure getting an attribute.
	 * 
	 * @see PlaceMember#queryAttribute
	 * @see PlaceMemberEvent#getReason()
	 */
	void queryAttributeFailed(PlaceMemberEvent pmEvent);

	/**
	 * Called if an attribute has changed.
	 * 
	 * @see PlaceMember#putAttribute
	 * @see PlaceMember#queryAttribute
	 * @see PlaceMemberEvent#getAttribute
	 */
	void attributeChanged(PlaceMemberEvent pmEvent);

	/**
	 * Called when an attribute has been removed.
	 * 
	 * @see PlaceMember#removeAttribute
	 * @see PlaceMemberEvent#getAttributeKey()
	 */
	void attributeRemoved(PlaceMemberEvent pmEvent);

	/**
	 * Called if there was a failure setting an attribute.
	 * 
	 * @see PlaceMember#putAttribute
	 * @see PlaceMemberEvent#getReason()
	 */
	void putAttributeFailed(PlaceMemberEvent pmEvent);

	/**
	 * Called if there was an error sending text or data.
	 * 
	 * @see PlaceMember#sendText
	 * @see PlaceMember#sendData
	 * @see PlaceMemberEvent#getReason
	 */
	void sendFailed(PlaceMemberEvent pmEvent);
}
