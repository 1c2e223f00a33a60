package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime destroy channel message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgDestroyCnl extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgDestroyCnl</code> instance
	 * 
	 * @param chId the id of the channel, or the master channel id to log out
	 * @param reason the reason for the destruction
	 * @param data the service specific data
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgDestroyCnl(int chId, int reason, byte[] data) throws IOException {

        super(VpkMsgTypes.ST_DESTROY_CHANNEL, chId);

        writeInt(reason);
        writeBytes(data);
    }
}
