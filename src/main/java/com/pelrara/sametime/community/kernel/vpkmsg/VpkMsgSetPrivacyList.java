package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.types.STPrivacyList;

import java.io.IOException;

/**
 * Represents a Sametime set privacy list message to be sent from the Sametime 
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 * @deprecated API will change in the future releases
 * @eshare.external
 */
public class VpkMsgSetPrivacyList extends VpkMsgOut {
    
	/**
	 * Creates a new <code>VpkMsgSetPrivacyList</code> instance for language 
	 * specific bindings
	 * 
	 * @param reqId the request ID
	 * @param privacyList user's privacy list
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgSetPrivacyList(int reqId, STPrivacyList privacyList) throws IOException {
	    
        super(VpkMsgTypes.ST_SET_PRIVACY_LIST, reqId);
        
        privacyList.dump(this, true);
    }
}
