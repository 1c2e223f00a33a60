package com.pelrara.sametime.core.util.enc;

import com.pelrara.sametime.core.util.Debug;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 on the JDK's javax.crypto: CBC mode, PKCS#5 padding, an IV of zeros, and as many effective
 * key bits as the key has. Each doFinal call is a message of its own.
 */
public class RC2Cipher
{

    private static final int ENCRYPT = 0;
    private static final int DECRYPT = 1;
    private Cipher m_cipher;

    /**
     * Mode 0 encrypts and mode 1 decrypts.
     */
    public void init(int mode, byte key[])
    {
        try
        {
            m_cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            m_cipher.init(mode == ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(key.length * 8, new byte[8]));
        }
        catch(GeneralSecurityException e)
        {
            Debug.printException(2, "RC2Cipher.init", e);
            m_cipher = null;
        }
    }

    /**
     * Returns an empty array when the cipher is not initialized or the data cannot be processed.
     */
    public byte[] doFinal(byte in[])
    {
        if(m_cipher == null)
            return new byte[0];
        try
        {
            return m_cipher.doFinal(in);
        }
        catch(GeneralSecurityException e)
        {
            Debug.printException(2, "RC2Cipher.doFinal", e);
            return new byte[0];
        }
    }

    /**
     * One-time encryption of data with the first keyLen bytes of key.
     */
    public static byte[] encryptOT(byte data[], byte key[], int keyLen)
    {
        return crypt(ENCRYPT, data, key, keyLen);
    }

    public static byte[] decryptOT(byte data[], byte key[], int keyLen)
    {
        return crypt(DECRYPT, data, key, keyLen);
    }

    private static byte[] crypt(int mode, byte data[], byte key[], int keyLen)
    {
        byte k[] = new byte[Math.min(keyLen, key.length)];
        System.arraycopy(key, 0, k, 0, k.length);
        RC2Cipher cipher = new RC2Cipher();
        cipher.init(mode, k);
        return cipher.doFinal(data);
    }
}
