package com.pelrara.sametime.community.kernel;

import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;
import java.util.Random;

/**
 * Authentication information encrypted with RC2 under a random 40 bit key.
 * The data is the key followed by the encrypted original data.
 */
public class VpkRC240AuthInfo extends VpkAuthInfo {
  private static final int RC2_KEY_BYTES = 5;

  public VpkRC240AuthInfo(byte[] authData, Random r) throws IOException {
    super(ST_AUTH_TYPE_ENC_PASSWORD, encrypt(authData, r));
  }

  private static byte[] encrypt(byte[] authData, Random r) throws IOException {
    byte[] key = new byte[RC2_KEY_BYTES];
    r.nextBytes(key);

    RC2Cipher cipher = new RC2Cipher();
    cipher.init(0, key);

    NdrOutputStream out = new NdrOutputStream();
    out.writeBytes(key);
    out.writeBytes(cipher.doFinal(authData));
    return out.toByteArray();
  }
}
