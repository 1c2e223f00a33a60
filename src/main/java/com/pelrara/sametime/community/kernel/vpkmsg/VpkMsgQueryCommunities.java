package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime query communities message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgQueryCommunities extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgQueryCommunities</code> instance
	 * 
	 * @param reqId the request ID
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgQueryCommunities(int reqId) throws IOException {

        super(VpkMsgTypes.ST_QUERY_COMMUNITIES, reqId);
    }
}
