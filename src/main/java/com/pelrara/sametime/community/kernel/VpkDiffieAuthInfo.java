package com.pelrara.sametime.community.kernel;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;
import java.util.Random;

/**
 * Authentication information encrypted with RC2 under a key agreed by
 * Diffie-Hellman with the server, whose public key is the seed.
 * The data is our public key followed by the encrypted original data.
 */
public class VpkDiffieAuthInfo extends VpkAuthInfo {
  private static final int RC2_KEY_LENGTH = 16;

  private byte[] m_agreedKey;

  public VpkDiffieAuthInfo(short algorithm, byte[] authData, byte[] seed,
      byte[] flags, Random r) {
    this(algorithm, authData, seed, r, new byte[1][]);
  }

  private VpkDiffieAuthInfo(short algorithm, byte[] authData, byte[] seed,
      Random r, byte[][] agreedKey) {
    super(algorithm, encrypt(authData, seed, r, agreedKey));
    m_agreedKey = agreedKey[0];
  }

  private static byte[] encrypt(byte[] authData, byte[] seed, Random r,
      byte[][] agreedKey) {
    DiffieHellman keyGenerator = new DiffieHellman(
        DiffieHellman.Default_Modulus, DiffieHellman.Default_Base);
    byte[] privateKey = keyGenerator.generatePrivateKey(r);
    agreedKey[0] = keyGenerator.generateAgreedValue(privateKey, seed);

    // the RC2 key is made of the last RC2_KEY_LENGTH bytes of the agreed key
    byte[] rc2Key = new byte[RC2_KEY_LENGTH];
    System.arraycopy(agreedKey[0], agreedKey[0].length - RC2_KEY_LENGTH,
        rc2Key, 0, RC2_KEY_LENGTH);
    RC2Cipher cipher = new RC2Cipher();
    cipher.init(0, rc2Key);

    NdrOutputStream out = new NdrOutputStream();
    try {
      out.writeBytes(keyGenerator.generatePublicKey(privateKey));
      out.writeBytes(cipher.doFinal(authData));
    } catch (IOException e) {
      Debug.println("" + e);
    }
    return out.toByteArray();
  }

  /**
   * Getter for the agreed key
   */
  public byte[] getAgreedKey() {
    return m_agreedKey;
  }
}
