package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime sense service message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSenseService extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSenseService</code> instance
	 * 
	 * @param reqId the request ID
	 * @param serviceType the service type to sense
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSenseService(int reqId, int serviceType) throws IOException {

        super(VpkMsgTypes.ST_SENSE_SERVICE, reqId);

        writeInt(serviceType);
    }
}
