package com.pelrara.sametime.core.util.enc;

import java.math.BigInteger;
import java.util.Random;

/**
 * This class helps to exchange keys between communicating parties.
 *
 */
public class DiffieHellman {

	public static BigInteger Default_Modulus = new BigInteger("CF84AFCE86DDFA527F136D10357528EEFBA0AFEF808F29174E3B6A9E970001717C8F106C41C161A6CE91057B34DA62CBB87BFDC1B35C1B910FEA72249D566B9F", 16);

	public static BigInteger Default_Base = new BigInteger("3");

	private BigInteger Modulus;

	private BigInteger Base;

	/**
	 * Generate a random private key.
	 * @param Rand The source of entropy used to generate the key.
	 * @return The output buffer.
	 */
	public byte[] generatePrivateKey(Random Rand) {
		return (new BigInteger(this.getExponentBitLength(), Rand)).toByteArray();
	}

	/**
	 * Generates a public key given a private key.
	 * @param privateKey The private number.
	 * @return The public value to send to the other party.
	 */
	public byte[] generatePublicKey(byte[] privateKey) {
		BigInteger Exponent = new BigInteger(1, privateKey);
		BigInteger publicKey = Base.modPow(Exponent, Modulus);
		return publicKey.toByteArray();
	}

	/**
	 * Construct a DiffieHellman object with explicitly given modulus and base.
	 * @param Modulus The modulus.
	 * @param Base The base.
	 */
	public DiffieHellman(BigInteger Modulus, BigInteger Base) {
		this.Modulus = Modulus;
		this.Base = Base;
	}

	/**
	 * Generates the agreed upon value given your private number and your
	 * counter-parties public number.
	 *
	 * @param privateKey Your private key.
	 * @param othersPublicKey Your other party's public key.
	 * @return The agreed upon value.
	 */
	public byte[] generateAgreedValue(byte[] privateKey,byte[] othersPublicKey) {
		BigInteger othersPublic = new BigInteger(1, othersPublicKey);
		if (othersPublic.compareTo(BigInteger.ONE) <= 0
				|| othersPublic.compareTo(Modulus.subtract(BigInteger.ONE)) >= 0) {
			throw new IllegalArgumentException("public key out of range");
		}
		return othersPublic.modPow(new BigInteger(1, privateKey), Modulus).toByteArray();
	}

	/**
	 * Get the exponent bit length to use for the given modulus.
	 *
	 * @return The exponent bit length.
	 */
	private int getExponentBitLength() {
		int Mbl = Modulus.bitLength();
		return (Mbl < 5) ? 0
		: (2 * (int)((2.4 * Math.pow((double)Mbl, (1/3d))
		* Math.pow(Math.log((double)Mbl), (2/3d))) - 5));
	}
}
