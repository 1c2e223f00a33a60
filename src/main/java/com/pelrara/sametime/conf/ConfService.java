/*
 * Declares the client API of the conferencing component. Through it, callers add and remove
 * ConfListener objects, create, join and destroy conferences, invite users or decline invitations,
 * and send text or typed data. The ConfListener callbacks document the outcomes of these calls.
 */
package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;

/**
 * Defines client conferencing service interface
 */
public interface ConfService extends STCompApi {
	public static final String COMP_VERSION			= "2.0.0";
	/**
	 * This name matches an entry in STSession's semantic component list, so loadSemanticComponents
	 * tries to instantiate the class of this name by reflection.
	 */
	public static final String COMP_NAME			= "com.pelrara.sametime.conf.ConfComp";
	
	public abstract void addConfListener(ConfListener listener);

	public abstract void autoInviteToConference( Integer confId,
													 STId inviteeMainPSID,
													 String inviteeDisplayName,
													 STLoginId invitor,
													 String descritption);

	public abstract	void inviteToConference( Integer confId,
											   STId inviteeMainPSID,
											   String inviteeDisplayName,
											   STLoginId invitor,
											   String descritption);

	/**
	 * The returned Integer is the conference id that the other methods and the listener callbacks
	 * take.
	 */
	public abstract Integer createConference(ConfInfo confInfo, EncLevel encLevel);
	
	public abstract void sendText(Integer confId, boolean random, String text);

	public abstract void sendData(Integer confId, boolean random, int dataType, int dataSubtype, byte[] data);

	public abstract void declineInvitation(Integer confId, int reason);

	public abstract void joinToConference(Integer confId);

	public abstract void destroyConference(Integer confId);

	public abstract void removeConfListener(ConfListener listener);

}
