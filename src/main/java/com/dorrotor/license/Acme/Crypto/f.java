package com.dorrotor.license.Acme.Crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES keyed by a string, in 8 bit cipher feedback so any length is kept.
 */
public class f {

	private SecretKey secretKey;

	/**
	 * The key's bytes in the default charset are folded into 8 bytes by XOR. With "abcdefghi",
	 * raw[0] is 'a' ^ 'i' and the rest are single bytes.
	 */
	public f(String key) throws GeneralSecurityException {
		byte[] raw = new byte[8];
		byte[] chars = key.getBytes();
		for (int n = 0; n < chars.length; n++)
			raw[n % 8] ^= chars[n];
		secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw));
	}

	/** Encrypts len bytes of in into out. */
	public void c(byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		run(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len);
	}

	/** Decrypts len bytes of in into out. */
	public void d(byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		run(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len);
	}

	/**
	 * Each call gets a fresh cipher with the same fixed IV, so d undoes c. CFB8 needs no padding,
	 * so out must have room for len bytes from outOff.
	 */
	private void run(int mode, byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
		cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
		cipher.doFinal(in, inOff, len, out, outOff);
	}
}
