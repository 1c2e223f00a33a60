package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STId;

import java.io.IOException;

/**
 * Represents a Sametime send to denied message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSendToDenied extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSendToDenied</code> instance
	 * 
	 * @param reqId the request ID
	 * @param transId the id of the denied send to request
	 * @param target the target of the denied request
	 * @param reason the reason for the denial
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSendToDenied(int reqId, int transId, STId target, int reason) throws IOException {

        super(VpkMsgTypes.ST_SEND_TO_DENIED, reqId);

        writeInt(transId);
        target.dump(this);
        writeInt(reason);
    }
}
