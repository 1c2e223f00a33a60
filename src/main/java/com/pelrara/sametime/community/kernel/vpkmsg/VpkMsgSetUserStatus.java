package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STUserStatus;

import java.io.IOException;

/**
 * Represents a Sametime set user status message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSetUserStatus extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSetUserStatus</code> instance
	 * 
	 * @param reqId the request ID
	 * @param status the new user status
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSetUserStatus(int reqId, STUserStatus status) throws IOException {

        super(VpkMsgTypes.ST_SET_STATUS, reqId);

        status.dump(this);
    }
}
