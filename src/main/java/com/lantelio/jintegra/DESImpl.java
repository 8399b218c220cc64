package com.lantelio.jintegra;

import com.lantelio.spi.DES;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DES found through Manager.get: single blocks in ECB mode, the work
 * handed to the JDK's DES. The key buffer holds the 8 key bytes, packed
 * into its first two ints.
 */
public class DESImpl implements DES {

	public void setKey(byte key[], int[] kb) {
		// Big-endian packing, key[0] being the top byte of kb[0]. ecbEncrypt unpacks in the same
		// order, so the two must change together.
		kb[0] = ((key[0] & 0xff) << 24) | ((key[1] & 0xff) << 16) | ((key[2] & 0xff) << 8) | (key[3] & 0xff);
		kb[1] = ((key[4] & 0xff) << 24) | ((key[5] & 0xff) << 16) | ((key[6] & 0xff) << 8) | (key[7] & 0xff);
	}

	public void ecbEncrypt(byte[] in, byte[] out, int[] kb) {
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++)
			key[i] = (byte) (kb[i / 4] >>> (24 - 8 * (i % 4)));
		try {
			// NoPadding and one doFinal: exactly the first 8 bytes of in are encrypted, and out
			// must have room for 8.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			cipher.doFinal(in, 0, 8, out, 0);
		} catch (java.security.GeneralSecurityException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
