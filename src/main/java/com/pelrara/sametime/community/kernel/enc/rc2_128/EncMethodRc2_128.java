/*
 * Implements 128-bit RC2 encryption whose key comes from a Diffie-Hellman exchange: each side's
 * RC2 key is the last 16 bytes of the value agreed from its own private key and the peer's public
 * key. newParams either makes fresh local keys or loads a peer's public key from the stream.
 * localizeParams pairs local with remote params and builds both ciphers, which encrypt and decrypt
 * then take from the local params.
 */
package com.pelrara.sametime.community.kernel.enc.rc2_128;

import com.pelrara.sametime.community.kernel.enc.EncData;
import com.pelrara.sametime.community.kernel.enc.EncMethod;
import com.pelrara.sametime.community.kernel.enc.EncParams;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;

public class EncMethodRc2_128 extends EncMethod {
	
	// ----------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------- 
	public EncParams newParams(EncData e) {
		EncParamsRc2_128 params = new EncParamsRc2_128(this);
		params.generateLocalKeys();
		setEncError(0);
		return params;
	}
	
	public EncParams newParams(EncData e, NdrInputStream in) {
		EncParamsRc2_128 params = new EncParamsRc2_128(this);
		
		// Load the parameters -- if something goes wrong, give up
		try {
			params.load(in);
		} catch (IOException ex) {
			// If the stream can't be read there are no usable params, so error 3 is set and null
			// is returned.
			setEncError(3);
			return null;
		}
		
		setEncError(0);
		return params;
	}
	
	public EncParams localizeParams(EncData encData, 
									EncParams remoteParams, 
									boolean amDoingLoginHandshake) {
		
		EncParamsRc2_128 localParams, otherParams;
		
		if (amDoingLoginHandshake) {
			// During the login handshake the params passed in already hold this side's keys, and
			// the peer's public key comes from the params stored in encData.
			localParams = (EncParamsRc2_128) remoteParams;
			otherParams = (EncParamsRc2_128) encData.getRemoteParams();
		} else {
			otherParams = (EncParamsRc2_128) remoteParams;
			// Otherwise fresh local keys are made; either way localizeParams must run before
			// encrypt or decrypt, since the ciphers exist only after calculateAgreedKey.
			localParams = new EncParamsRc2_128(this);
			localParams.generateLocalKeys();
		}
			
		localParams.calculateAgreedKey(otherParams);
		return localParams;
	}
	
	
	// encrypt
	public byte[] encrypt(byte src[], EncData encData) {
		
		// get the initialized encryption cipher
		EncParamsRc2_128 params = (EncParamsRc2_128) encData.getLocalParams();
		RC2Cipher encCipher = params.getEncryptionCipher();
		
		// encrypt the buffer
		byte[] dst = encCipher.doFinal(src);

		// report status
		int error = (dst.length > 0 ? 0 : 3);
		setEncError(error);

		return dst;
	}
	
		
	// getType
	public short getType() {
	    // Type 1 separates this method from the 40-bit one, which returns 0.
	    return 1;
	}
	
	// getLevel
	public EncLevel getLevel() {
	    return EncLevel.ENC_LEVEL_RC2_128;
	}
	
	// decrypt
	public byte[] decrypt(byte src[], EncData encData) {

		// get the initialized decryption cipher
		EncParamsRc2_128 params = (EncParamsRc2_128) encData.getLocalParams();
		// Decryption also reads the local params, which hold both ciphers built from the same
		// agreed key.
		RC2Cipher decCipher = params.getDecryptionCipher();
		
		// decrypt the buffer
		byte[] dst = decCipher.doFinal(src);

		// report status; an empty message encrypts to one block, so one block may decrypt to none
		int error = (dst.length > 0 || src.length == 8 ? 0 : 3);
		setEncError(error);

		return dst;
	}
	
}
