package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.math.BigInteger;

import org.junit.Test;

public class AuthenticatorTest {

	static String hex(byte[] b) {
		return String.format("%0" + (2 * b.length) + "x", new BigInteger(1, b));
	}

	@Test
	public void computesTheNtlmV1Responses() {
		// MS-NLMP 4.2.2: password "Password", server challenge 0123456789abcdef
		byte[] challenge = new BigInteger("0123456789abcdef", 16).toByteArray();
		assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(Authenticator.md4("abc".getBytes())));
		assertEquals("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13",
				hex(Authenticator.lmResponse("Password", challenge)));
		assertEquals("67c43011f30298a2ad35ece64f16331c44bdbed927841f94",
				hex(Authenticator.ntResponse("Password", challenge)));
	}
}
