package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;

/**
 * Represents a Sametime send on channel message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgSendOnCnl extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgSendOnCnl</code> instance
	 * 
	 * @param chId the id of the channel
	 * @param msgType the type of the message
	 * @param data the message payload
	 * @param encrypted whether the payload is encrypted
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSendOnCnl(int chId, short msgType, byte[] data, boolean encrypted) throws IOException {

        super(VpkMsgTypes.ST_SEND_CHANNEL, chId,
              encrypted ? VpkMsgTypes.ST_MSG_OPTION_ENCRYPTED : VpkMsgTypes.ST_MSG_OPTION_NONE);

        writeShort(msgType);
        writeBytes(data);
    }
}
