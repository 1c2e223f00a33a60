package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STUserStatus;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Represents a Sametime message sent from the Sametime client to the Sametime 
 * server right after making initial TCP/IP connection.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 * @deprecated API will change in the future releases
 * @eshare.external
 */
public class VpkMsgHandshake extends VpkMsgOut {

/**
 * Creates a new <code>VpkMsgHandshake</code> instance.
 * 
 * @param reqId the request ID 
 * @param clientType the user's client type
 * @param clientVersion the client version 
 * @param caps a bitmask representing client's capabilities
 * @param addr the IP internet address
 * @param userId the user id
 * @param pkey user's public key
 * @param loginNbr the login number
 * @param useSnd1 flag written before the client status
 * @param clientStatus client status
 * @throws java.io.IOException if data encoding to byte stream cannot be performed
 */
	public VpkMsgHandshake(int reqId, 
						   short clientType,
						   short clientVersion,
						   short caps,
						   InetAddress addr,
						   String userId,
						   byte[] pkey,
						   String loginNbr,
						   boolean useSnd1,
						   STUserStatus clientStatus) throws IOException {

		super(VpkMsgTypes.ST_HANDSHAKE, 0);
		
        writeShort(clientType);
        writeShort(clientVersion);
        writeInt(reqId);
        writeInt(0);
        writeShort(caps);

        byte[] b = new byte[4];
       	write(addr == null ? b : addr.getAddress());

		writeBoolean(true);
		writeShort((short)0);

		if(pkey != null && userId != null) {
		    writeBoolean(true);
		    writeUTF(userId);
		    writeBytes(pkey);
		}
		else {
		    writeBoolean(false);
		}

		if(loginNbr != null) {
            writeBytes(loginNbr.getBytes());
        }
		else {
            writeInt(0);
        }
		
		if(clientStatus == null) {
		    writeBoolean(false);
		}
		else {
		    writeBoolean(true);
		    writeBoolean(useSnd1);
		    clientStatus.dump(this);
		}
	}
}
