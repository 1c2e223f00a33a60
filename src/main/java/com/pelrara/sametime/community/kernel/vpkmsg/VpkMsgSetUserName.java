package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime set user name message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSetUserName extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSetUserName</code> instance
	 * 
	 * @param reqId the request ID
	 * @param name the new user name
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSetUserName(int reqId, String name) throws IOException {

        super(VpkMsgTypes.ST_SET_USER_NAME, reqId);

        writeUTF(name);
    }
}
