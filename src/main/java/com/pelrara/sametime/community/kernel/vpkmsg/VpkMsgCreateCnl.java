package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.community.kernel.enc.EncData;
import com.pelrara.sametime.core.types.STId;

import java.io.IOException;

/**
 * Represents a Sametime create channel message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgCreateCnl extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgCreateCnl</code> instance
	 * 
	 * @param reqId the request ID
	 * @param chId the id of the new channel
	 * @param target the user to create the channel with, or <code>null</code>
	 * @param serviceType the service type
	 * @param protocolType the protocol type
	 * @param protocolVersion the protocol version
	 * @param options the create options
	 * @param createData the service specific create data
	 * @param encData the encryption request
	 * @param priority the channel priority
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgCreateCnl(int reqId, int chId, STId target, int serviceType, int protocolType,
	                       int protocolVersion, int options, byte[] createData,
	                       EncData encData, byte priority) throws IOException {

        super(VpkMsgTypes.ST_CREATE_CHANNEL, reqId);

        writeInt(0);
        writeInt(chId);
        if (target == null) {
            writeUTF("");
            writeUTF("");
        }
        else {
            target.dump(this);
        }
        writeInt(serviceType);
        writeInt(protocolType);
        writeInt(protocolVersion);
        writeInt(options);
        writeBytes(createData);
        writeBoolean(false); // no creator user instance
        encData.dump(this);
        writeInt(0);
        writeBoolean(false);
        writeBytes(new byte[0]);
        writeByte(priority);
    }
}
