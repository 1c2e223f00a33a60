/*
 * Round-trips data through RC2Cipher with random short and long keys, and checks that the one-time
 * helpers use only the given number of key bytes.
 */
package com.pelrara.sametime.core.util;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.util.enc.RC2Cipher;

import org.junit.jupiter.api.Test;

class RC2CipherTest
{
    @Test
    void encryptsAndDecryptsWith40And128BitKeys()
    {
        byte data[] = "a message of some length".getBytes();
        // 5 and 16 bytes are the 40- and 128-bit keys the test name refers to.
        for(int len : new int[] { 5, 16 })
        {
            byte key[] = new byte[len];
            RandomGenerator.getRandomGenerator().nextBytes(key);
            RC2Cipher enc = new RC2Cipher();
            // Here init takes 0 for the encrypting object and 1 for the decrypting one.
            enc.init(0, key);
            byte secret[] = enc.doFinal(data);
            assertFalse(java.util.Arrays.equals(data, secret));
            RC2Cipher dec = new RC2Cipher();
            dec.init(1, key);
            assertArrayEquals(data, dec.doFinal(secret));
            assertArrayEquals(data, dec.doFinal(enc.doFinal(data)), "each call is a message of its own");
        }
    }

    @Test
    void oneTimeCryptUsesOnlyTheKeyLengthGiven()
    {
        byte key[] = new byte[20];
        RandomGenerator.getRandomGenerator().nextBytes(key);
        byte token[] = "quick login token".getBytes();
        byte secret[] = RC2Cipher.encryptOT(token, key, 16);
        // Byte 18 lies beyond the 16 bytes used, so the change leaves decryption intact; byte 3
        // lies within them and breaks it.
        key[18]++;
        assertArrayEquals(token, RC2Cipher.decryptOT(secret, key, 16));
        key[3]++;
        assertFalse(java.util.Arrays.equals(token, RC2Cipher.decryptOT(secret, key, 16)));
    }
}
