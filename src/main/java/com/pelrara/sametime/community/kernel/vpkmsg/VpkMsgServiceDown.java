package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime service down message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgServiceDown extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgServiceDown</code> instance
	 * 
	 * @param reqId the request ID
	 * @param serviceTypes the service types
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgServiceDown(int reqId, int[] serviceTypes) throws IOException {

        super(VpkMsgTypes.ST_SERVICE_DOWN, reqId);

        writeInt(serviceTypes.length);
        for (int i = 0; i < serviceTypes.length; i++) {
            writeInt(serviceTypes[i]);
        }
    }
}
