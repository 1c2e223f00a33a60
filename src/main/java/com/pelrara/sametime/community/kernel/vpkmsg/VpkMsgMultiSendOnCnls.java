package com.pelrara.sametime.community.kernel.vpkmsg;

import java.io.IOException;
import java.util.Vector;

/**
 * Represents a Sametime multi send on channels message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgMultiSendOnCnls extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgMultiSendOnCnls</code> instance
	 * 
	 * @param chIds the ids of the channels
	 * @param msgType the type of the message
	 * @param data the message payload
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgMultiSendOnCnls(int[] chIds, short msgType, byte[] data) throws IOException {

        super(VpkMsgTypes.ST_MULTI_SEND_ON_CHANNELS, 0);

        writeInt(chIds.length);
        for (int i = 0; i < chIds.length; i++) {
            writeInt(chIds[i]);
        }
        writeShort(msgType);
        writeBytes(data);
    }

	/**
	 * Creates a new <code>VpkMsgMultiSendOnCnls</code> instance from the
	 * message type and payload of a received message
	 * 
	 * @param chIds the ids of the channels, as <code>Integer</code>s
	 * @param rest the message type and payload, already encoded
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgMultiSendOnCnls(Vector chIds, byte[] rest) throws IOException {

        super(VpkMsgTypes.ST_MULTI_SEND_ON_CHANNELS, 0);

        writeInt(chIds.size());
        for (int i = 0; i < chIds.size(); i++) {
            writeInt(((Integer) chIds.elementAt(i)).intValue());
        }
        write(rest);
    }
}
