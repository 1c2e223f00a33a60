package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STId;

import java.io.IOException;

/**
 * Represents a Sametime send to message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSendTo extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSendTo</code> instance
	 * 
	 * @param reqId the request ID
	 * @param transId the id of this send to request
	 * @param target the target user
	 * @param serviceType the service type
	 * @param protocolType the protocol type
	 * @param protocolVersion the protocol version
	 * @param msgType the type of the message
	 * @param data the message payload
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSendTo(int reqId, int transId, STId target, int serviceType, int protocolType,
	                    int protocolVersion, short msgType, byte[] data) throws IOException {

        super(VpkMsgTypes.ST_SEND_TO, reqId);

        writeInt(transId);
        target.dump(this);
        writeInt(serviceType);
        writeInt(protocolType);
        writeInt(protocolVersion);
        writeShort(msgType);
        writeBytes(data);
    }
}
