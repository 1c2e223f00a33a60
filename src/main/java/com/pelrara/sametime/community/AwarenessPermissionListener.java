package com.pelrara.sametime.community;

/**
 * Implement an AwarenessPermissionListener and register it with an
 * {@link com.pelrara.sametime.community.AwarenessPermissionManager}
 * to be notified when awareness permission is requested, when a
 * request is cancelled and when a privacy change fails.
 * @see com.pelrara.sametime.community.AwarenessPermissionEvent
 */
public interface AwarenessPermissionListener {

	/**
	 *  Called when another user has cancelled a request for you to grant
	 *  them the sametime.awareness privilege.
	 *	@see AwarenessPermissionEvent#AWARENESS_PERMISSION_REQ_CANCELLED
	 *	@param event The awareness permission event.
	 */
	public void AwarenessPermissionRequestCanceled(AwarenessPermissionEvent event);
	
	/**
	 *  Called when another user has sent a request for you to grant them the 
	 *  sametime.awareness privilege.
	 *	@see AwarenessPermissionEvent#GOT_AWARENESS_PERMISSION_REQUESTS
	 *	@param event The awareness permission event.
	 */
	public void AwarenessPermissionRequest(AwarenessPermissionEvent event);

	/**
	 *	Called when the request to change the privacy list failed.
	 *	@see AwarenessPermissionEvent#AWARENESS_PERMISSION_REQ_FAILED
	 *	@param event The awareness permission event, holding the reason.
	 */	
	public void AwarenessPermissionRequestFailed(AwarenessPermissionEvent event);
}
