/*
 * Implements the 40-bit RC2 method, where no key material is exchanged: keyFromString builds each
 * key from a user id held in EncData. Outgoing params get an encryption cipher keyed from the
 * creator id (newParams) or the acceptor id (localizeParams). Params loaded from the stream get a
 * decryption cipher keyed from the creator id, or from the acceptor id once encData has a params
 * list. encrypt uses the local params' cipher and decrypt uses the remote params' cipher.
 */
package com.pelrara.sametime.community.kernel.enc.rc2_40;

import com.pelrara.sametime.community.kernel.enc.EncData;
import com.pelrara.sametime.community.kernel.enc.EncMethod;
import com.pelrara.sametime.community.kernel.enc.EncParams;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;

public class EncMethodRc2_40 extends EncMethod {
	
	// ----------------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------------  
	private static final int RC2_KEY_LENGTH = 40;
	/**
	 * 40 bits / 8 gives 5 key bytes.
	 */
	private static final int RC2_KEY_BYTES = (RC2_KEY_LENGTH / 8);
	
	// ----------------------------------------------------------------------------
	// Methods
	// ----------------------------------------------------------------------------
	
	// keyFromString
	protected byte[] keyFromString(String mailname) {
		
		byte[] retval = null;
		
		try {
			// encode as: <UTF string> + 0 byte + <int length-of-string>
			NdrOutputStream out = new NdrOutputStream();
			
			// The trailing 0 byte and the int give a short id enough bytes to fill the key.
			out.writeUTF(mailname);
			out.writeByte((byte) 0);
			out.writeInt(mailname.length());
			retval = out.toByteArray();
		} catch (IOException e) {
			Debug.println("" + e);
		}

		// the key starts right after the 2-byte UTF length prefix
		byte[] temp = new byte[RC2_KEY_BYTES];
		// Only the first five bytes after the prefix count, so ids that share those bytes give the
		// same key. For a three-byte encoded id, the key is those bytes, the 0 byte and the first
		// byte of the encoded length.
		for(int lineLoop=0; lineLoop<RC2_KEY_BYTES; lineLoop++) {
			temp[lineLoop] = retval[lineLoop+2];
		}
		
		return temp;
	}
	
	public EncParams newParams(EncData e) {
		String sender = e.getCreatorId();
		byte[] key = keyFromString(sender);
		
		EncParamsRc2_40 params = new EncParamsRc2_40(this);
		// Mode 0 sets up encryption, keyed here from the creator id.
		params.getCipher().init(0, key);
		
		setEncError(0);
		return params;
	}
	
	public EncParams newParams(EncData e, NdrInputStream in) {
		String creator;
		EncParamsRc2_40 params = new EncParamsRc2_40(this);
		
		// Load the parameters -- if something goes wrong, give up
		try {
			params.load(in);
		} catch (IOException ex) {
			setEncError(3);
			return null;
		} 
		
		creator = e.getCreatorId();
		// Once encData holds a params list, the acceptor id is used instead, matching the
		// acceptor-keyed encryption cipher that localizeParams builds.
		if (e.getParamsList() != null) {
			creator = e.getAcceptorId();
		}
		
		byte[] key = keyFromString(creator);
		params.getCipher().init(1, key);
		
		setEncError(0);
		return params;
	}
	
	public EncParams localizeParams(EncData encData, 
									EncParams remoteParams, 
									boolean amDoingLoginHandshake) {
		
		if (amDoingLoginHandshake) {
			// Login-handshake params are returned as they are, keeping the cipher they were
			// already given.
			return remoteParams;
		} else {
			String acceptor = encData.getAcceptorId();
			byte[] key = keyFromString(acceptor);
			
			EncParamsRc2_40 params = new EncParamsRc2_40(this);
			params.getCipher().init(0, key);
			
			setEncError(0);
			return params;
		}
	}
	
	// encrypt
	public byte[] encrypt(byte src[], EncData encData) {
		byte[] retval = null;
		
		// get the RC2 cipher engine
		
	    EncParamsRc2_40 params = (EncParamsRc2_40) encData.getLocalParams();
	    RC2Cipher cipher = params.getCipher();
		
		// crypt
		retval = cipher.doFinal(src);
		
		// report status
		int error = (retval.length > 0 ? 
					 0 : 
					 3);
		setEncError(error);
		
		return retval;
	}
	
	// getType
	public short getType() {
	    return 0;
	}
	
	// getLevel
	public EncLevel getLevel() {
	    return EncLevel.ENC_LEVEL_RC2_40;
	}
	
	// decrypt
	public byte[] decrypt(byte src[], EncData encData) {
		byte[] retval = null;
		
		// get the RC2 cipher engine
		EncParamsRc2_40 params = (EncParamsRc2_40) encData.getRemoteParams();
	    // Unlike encrypt, this reads the remote params, whose cipher newParams set up for
	    // decryption.
	    RC2Cipher cipher = params.getCipher();
		
		// crypt
		retval = cipher.doFinal(src);
				
		// report status
		int error = (retval.length > 0 ? 
					 0 : 
					 3);
		setEncError(error);
		
		return retval;
	}
};
