package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;

import java.io.IOException;

/**
 * Represents a Sametime multicast message to be sent from the Sametime client
 * to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 * @deprecated API will change in the future releases
 * @eshare.external
 */
public class VpkMsgMultiCast extends VpkMsgOut {

    private final static String TYPE_PREFIX = "@"; //$NON-NLS-1$
    private final static String USER_PREFIX = "@U "; //$NON-NLS-1$
    private final static String LOGIN_ID_PREFIX = "@L "; //$NON-NLS-1$
    private final static String GROUP_PREFIX = "@G "; //$NON-NLS-1$

    private final void writeRecipientsIds(STObject[] recipients) throws IOException {
        
        writeInt(recipients.length);
        
        for (int i=0; i < recipients.length; i++) {
            String strId = recipients[i].getId().getId();

            if(!strId.startsWith(TYPE_PREFIX)) {
                if(recipients[i] instanceof STUserInstance) {
                    strId = LOGIN_ID_PREFIX + ((STUserInstance)recipients[i]).getLoginId().getId();
                }
                else if(recipients[i] instanceof STUser) {
                    strId = USER_PREFIX + strId;
                }
                else if(recipients[i] instanceof STGroup) {
                    strId = GROUP_PREFIX + strId;
                }
            }
            
            writeUTF(strId);
        }
    }
    
	/**
	 * Creates a new <code>VpkMsgMultiCast</code> instance
	 * 
	 * @param reqId the request ID 
	 * @param recipients the array of the recipients
	 * @param options message options of type <code>VpkMsgTypes.ST_MSG_OPTION_*</code>
	 * @param body the message payload
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgMultiCast(int reqId, STObject[] recipients, short options, byte[] body) 
		throws IOException {

        super(VpkMsgTypes.ST_MULTICAST, reqId);

        writeBoolean(false); // recipient list follows the payload
        writeShort(options);
        writeBytes(body);
 	    writeRecipientsIds(recipients);
    }

	/**
	 * Creates a new <code>VpkMsgMultiCast</code> instance
	 * 
	 * @param reqId the request ID 
	 * @param recipient the single recipient
	 * @param options message options of type <code>VpkMsgTypes.ST_MSG_OPTION_*</code>
	 * @param body the message payload
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgMultiCast(int reqId, 
	                       STUserInstance recipient,
	                       short options, 
	                       byte[] body) throws IOException {

		super(VpkMsgTypes.ST_MULTICAST, reqId);

		writeBoolean(true); // single recipient follows
		recipient.dump(this);
		writeShort(options);
		writeBytes(body);
		
	}
}
