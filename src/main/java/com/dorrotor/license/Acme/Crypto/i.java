package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest; d() may be called many times and gives the same digest.
 */
public class i {

	private MessageDigest md;
	private byte[] digest;

	public i() throws NoSuchAlgorithmException {
		md = MessageDigest.getInstance("MD5");
	}

	/** Adds len bytes of data. */
	public void d(byte[] data, int off, int len) {
		md.update(data, off, len);
		digest = null;
	}

	/** @return the digest of the bytes added */
	public byte[] d() {
		// md.digest() resets md, so bytes added after this call start a new digest.
		if (digest == null)
			digest = md.digest();
		return digest;
	}
}
