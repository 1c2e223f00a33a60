package com.pelrara.sametime.community.kernel.enc.rc2_128;

import com.pelrara.sametime.community.kernel.enc.EncParams;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.RandomGenerator;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;
import java.util.Random;

public class EncParamsRc2_128 extends EncParams {
	
	// ----------------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------------  
	private static final int RC2_KEY_LENGTH = 16;
	
	// ----------------------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------------------- 
	
	// key generation and storage
	private byte[] m_publicKey;
	private byte[] m_privateKey;
	private byte[] m_agreedKey;
	DiffieHellman m_keyGenerator;
	boolean m_isLocalParams= false;
	
	// cipher engines
    RC2Cipher m_encryptionCipher;
    RC2Cipher m_decryptionCipher;
	
	// ----------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------- 
	
	// constructor
	public EncParamsRc2_128(EncMethodRc2_128 encMethod) {
		super(encMethod);
		
		// Create the key generator
		m_keyGenerator = new DiffieHellman(
										   DiffieHellman.Default_Modulus,
										   DiffieHellman.Default_Base);						
	}
	
	// generateLocalKeys
	public void generateLocalKeys() {
		Debug.stAssert(m_privateKey == null && m_publicKey == null && m_agreedKey == null);
		
		Random rand = RandomGenerator.getRandomGenerator();
		m_privateKey = m_keyGenerator.generatePrivateKey(rand);
		m_publicKey = m_keyGenerator.generatePublicKey(m_privateKey);
		m_isLocalParams = true;
	}
	
	public void calculateAgreedKey(EncParamsRc2_128 otherParams) {
		
		// calculate the agreed key
		m_agreedKey = m_keyGenerator.generateAgreedValue(
									 m_privateKey,
									 otherParams.getPublicKey());
		
		// the RC2 key is made of the last RC2_KEY_LENGTH bytes of the agreed key
		byte[] rc2Key = new byte[RC2_KEY_LENGTH];
		
		// strip off the leading bytes of the agreed key
		int offset = m_agreedKey.length - rc2Key.length;
		Debug.stAssert(offset >= 0);
		System.arraycopy(m_agreedKey, // source
						 offset, // source offset
						 rc2Key, // destination
						 0, // destination offset
						 rc2Key.length); // number of bytes to copy
		 
		// set up the cipher engine for encryption mode
		m_encryptionCipher = new RC2Cipher();
		m_encryptionCipher.init(0, rc2Key);
		
		// set up the cipher engine for decryption mode
		m_decryptionCipher = new RC2Cipher();
		m_decryptionCipher.init(1, rc2Key);
		
	}
	
	// getEncryptionCipher
	public RC2Cipher getEncryptionCipher() {
		Debug.stAssert(m_isLocalParams);
		Debug.stAssert(m_encryptionCipher != null);
		
		return m_encryptionCipher;
	}
	
	// load
	public void load(NdrInputStream in) throws IOException {
		Debug.stAssert(!m_isLocalParams);
		Debug.stAssert(m_privateKey == null && m_publicKey == null && m_agreedKey == null);
		
		m_publicKey = in.readBytes();
	}
	
	// dump
	public void dump(NdrOutputStream out) throws IOException {
		super.dump(out);	// dump our parent
		
		out.writeBytes(m_publicKey);
	}
	
	// getDecryptionCipher
	public  RC2Cipher getDecryptionCipher() {
		Debug.stAssert(m_isLocalParams);
		Debug.stAssert(m_decryptionCipher != null);
		
		return m_decryptionCipher;
	}
	
	// getPublicKey
	public byte[] getPublicKey() {
		return m_publicKey;
	}
	
}
