package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.community.kernel.VpkAuthInfo;

import java.io.IOException;

/**
 * Represents a Sametime login message to be sent from the Sametime
 * client to the Sametime server.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 */
public class VpkMsgLogin extends VpkMsgOut {

	/**
	 * Creates a new <code>VpkMsgLogin</code> instance
	 * 
	 * @param reqId the request ID
	 * @param loginType the login type
	 * @param loginName the login name
	 * @param authInfo the authentication information
	 * @param community the community, or <code>null</code> for the default
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
	public VpkMsgLogin(int reqId, short loginType, String loginName, VpkAuthInfo authInfo, String community) throws IOException {

        super(VpkMsgTypes.ST_LOGIN, reqId);

        writeShort(loginType);
        writeUTF(loginName);
        authInfo.dump(this);
        writeUTF(community == null ? "" : community);
    }
}
