package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime server application login message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgServerLogin extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgServerLogin</code> instance
	 * 
	 * @param reqId the request ID
	 * @param loginType the login type, with the server application flag
	 * @param loginName the login name
	 * @param serviceTypes the service types this application implements
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgServerLogin(int reqId, short loginType, String loginName, int[] serviceTypes) throws IOException {

        super(VpkMsgTypes.ST_LOGIN, reqId);

        writeShort(loginType);
        writeUTF(loginName);
        int count = (serviceTypes == null) ? 0 : serviceTypes.length;
        writeInt(count);
        for (int i = 0; i < count; i++) {
            writeInt(serviceTypes[i]);
        }
    }
}
