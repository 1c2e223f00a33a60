package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.community.kernel.enc.EncData;

import java.io.IOException;

/**
 * Represents a Sametime accept channel message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgAcceptCnl extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgAcceptCnl</code> instance
	 * 
	 * @param chId the id of the accepted channel
	 * @param serviceType the service type
	 * @param protocolType the protocol type
	 * @param protocolVersion the protocol version
	 * @param acceptData the service specific accept data
	 * @param encData the encryption reply
	 * @param priority the channel priority
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgAcceptCnl(int chId, int serviceType, int protocolType, int protocolVersion,
	                       byte[] acceptData, EncData encData, byte priority) throws IOException {

        super(VpkMsgTypes.ST_ACCEPT_CHANNEL, chId);

        writeInt(serviceType);
        writeInt(protocolType);
        writeInt(protocolVersion);
        writeBytes(acceptData);
        writeBoolean(false); // no acceptor user instance
        encData.dump(this);
        writeByte(priority);
    }
}
