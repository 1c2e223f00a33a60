package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime set privacy mode message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSetPrivacyMode extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSetPrivacyMode</code> instance
	 * 
	 * @param reqId the request ID
	 * @param mode the new privacy mode
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSetPrivacyMode(int reqId, short mode) throws IOException {

        super(VpkMsgTypes.ST_SET_PRIVACY_MODE, reqId);

        writeShort(mode);
    }
}
