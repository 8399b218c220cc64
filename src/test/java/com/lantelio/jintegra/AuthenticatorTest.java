package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class AuthenticatorTest {

	static String hex(byte[] b) {
		// Pads to two hex digits per byte because BigInteger drops leading zeros. Signum 1 keeps
		// high bytes positive.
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

	static NDRReader reader(NDRWriter w, int authLength) throws IOException {
		byte[] pdu = w.toByteArray();
		// The lengths are set in the finished PDU before it is read back.
		PduHeader.setLengths(pdu, pdu.length, authLength, true);
		return new NDRReader(true, new ByteArrayInputStream(pdu), null);
	}

	@Test
	public void ntlmMessagesAreReadBackByTheServerCode() throws IOException {
		RpcChannel channel = new RpcChannel(new NetworkAddress(), new AuthInfo("Domain", "User", "Password"));
		Authenticator auth = channel.getAuthVerifier();
		// The channel's verifier is the current one that the server-side reads below use.
		assertSame(auth, Authenticator.current());

		// negotiate, in a bind, as the server reads it (the bind's fields are written here:
		// BindPdu.writePdu stops on the hidden transfer syntax id); one context item
		NDRWriter w = new NDRWriter(true, null);
		new PduHeader(11, 3, 1L).writeTo(w);
		byte[] fields = new byte[64];
		fields[14] = 1;
		fields[56] = 10;
		w.writeBytes(fields, 0, 64, null);
		auth.writeTo(w);
		BindPdu served = new BindPdu(reader(w, 16));
		assertEquals(Authenticator.NEGOTIATE_FLAGS, served.getFlags());

		// the server's challenge, in the bind ack
		AuthPdu ack = new AuthPdu(served, 5L, "");
		w = new NDRWriter(true, null);
		ack.writeTo(w);
		NDRReader r = reader(w, ack.getAuthLength());
		// Reading the ack into auth stores the server's challenge and flags in it.
		new AuthPdu(r, new PduHeader(r), auth);
		assertEquals((Authenticator.NEGOTIATE_FLAGS | 0x10000) & ~1, auth.flags);

		// the responses, in the auth3 as the client writes it
		w = new NDRWriter(true, null);
		ResponsePdu sent = new ResponsePdu(auth, 1L);
		sent.write(w);
		r = reader(w, sent.getLength());
		ResponsePdu auth3 = new ResponsePdu(r, new PduHeader(r));
		assertEquals("Domain", auth3.domain);
		assertEquals("User", auth3.user);
		// The responses must equal ones computed fresh from the password and the challenge that
		// auth stored.
		assertArrayEquals(Authenticator.lmResponse("Password", auth.challenge), auth3.lmResponse);
		assertArrayEquals(Authenticator.ntResponse("Password", auth.challenge), auth3.ntResponse);
	}
}
