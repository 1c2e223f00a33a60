package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime administrative message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgAdminMsg extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgAdminMsg</code> instance
	 * 
	 * @param reqId the request ID
	 * @param text the message text
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgAdminMsg(int reqId, String text) throws IOException {

        super(VpkMsgTypes.ST_ADMIN_MSG, reqId);

        writeUTF(text);
    }
}
