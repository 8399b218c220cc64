package com.lantelio.jintegra;

import java.security.SecureRandom;

/**
 * The server side of NTLM on a connection: the challenge sent in the bind
 * ack, and the check of the responses that come back in the auth3. A stand-in
 * for the account store the responses are checked against: there is none here.
 */
class NTLMAuthenticate {

	private String target;
	private byte[] challenge;

	/** @param target the name announced as the target of the challenge */
	NTLMAuthenticate(String target) {
		this.target = target;
		this.challenge = new byte[8];
		// A fresh random challenge is made for each instance, so each connection gets its own.
		new SecureRandom().nextBytes(this.challenge);
	}

	/** @return the 8 byte challenge */
	byte[] getTokenBytes() {
		// The array itself is returned; after release it is null.
		return challenge;
	}

	/** @return the target name */
	String getTokenString() {
		return target;
	}

	/**
	 * Checks a caller's responses to the challenge. The responses can only be
	 * checked against the caller's password, which nothing here holds: the
	 * caller is never counted as authenticated.
	 */
	boolean authenticate(String domain, String user, byte[] ntResponse, byte[] lmResponse) {
		return false;
	}

	/** Drops the challenge once the connection has been authenticated. */
	void release() {
		challenge = null;
	}
}
