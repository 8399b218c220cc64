package com.lantelio.jintegra;

import com.lantelio.spi.DES;
import com.lantelio.spi.Manager;

import java.io.IOException;

/**
 * The client side of NTLM (v1) on a connection: the negotiate message in the
 * bind, the server's challenge read from the bind ack, and the authenticate
 * message (LM and NT responses) in the auth3. NullAuth stands for no
 * authentication.
 */
class Authenticator {

	/**
	 * Per thread: current only returns what forAuthInfo set on the same thread, so the two calls
	 * must not be split across threads.
	 */
	private static ThreadLocal currentAuth = new ThreadLocal();

	// the signature that begins each NTLM message is hidden: it is written blank, in its 8 byte field
	private static final String signature = "";

	// negotiate unicode, oem, request target, ntlm, always sign
	static final long NEGOTIATE_FLAGS = 0x8207L;

	// the constant that LMOWFv1 encrypts (MS-NLMP)
	private static final byte[] LM_MAGIC = {0x4b, 0x47, 0x53, 0x21, 0x40, 0x23, 0x24, 0x25};

	private AuthInfo authInfo;
	byte[] challenge;
	long flags;

	Authenticator(AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	/**
	 * The authenticator for a channel to open with the given credentials
	 * (NullAuth when null); it becomes the calling thread's current one.
	 */
	static Authenticator forAuthInfo(AuthInfo authInfo) {
		Authenticator auth = authInfo == null ? new NullAuth() : new Authenticator(authInfo);
		currentAuth.set(auth);
		return auth;
	}

	/** @return the authenticator of the channel the calling thread last opened, or null */
	static Authenticator current() {
		return (Authenticator) currentAuth.get();
	}

	/** @return the impersonation level asked for in a remote activation (identify) */
	long getImpersonationLevel() {
		return 2;
	}

	/** Writes the negotiate message (bind). */
	void writeTo(NDRWriter writer) throws IOException {
		writeSignature(writer);
		// NTLM message type 1, negotiate.
		writer.writeInt32FromLong(1, null, null);
		writer.writeInt32FromLong(NEGOTIATE_FLAGS, null, null);
	}

	/** Reads the challenge message (bind ack): its flags and the 8 byte challenge. */
	void readFrom(NDRReader reader) throws IOException {
		// The signature field, then alignment to 4 before the fixed fields.
		reader.readFixedString(signature.length(), null);
		reader.align(4);
		// The message type and the target name's security buffer (length, maximum length, offset)
		// are skipped; only the flags and the challenge are kept.
		reader.readUnsignedInt(null, null);
		reader.readUnsignedShort(null, null);
		reader.readUnsignedShort(null, null);
		reader.readUnsignedInt(null, null);
		flags = reader.readUnsignedInt(null, null);
		challenge = new byte[8];
		reader.readFully(challenge, null);
	}

	/** Writes the authenticate message (auth3) with the responses to the challenge. */
	void writeToken(NDRWriter writer) throws IOException {
		// Bit 0 is the unicode flag as the server chose it. When set, names go as UTF-16LE;
		// otherwise they use the platform charset.
		boolean unicode = (flags & 1) != 0;
		byte[] domain = getBytes(authInfo.domain, unicode);
		byte[] user = getBytes(authInfo.user, unicode);
		// The password must not be null: lmResponse upper-cases it, while a null domain or user
		// only becomes empty.
		byte[] lm = lmResponse(authInfo.password, challenge);
		byte[] nt = ntResponse(authInfo.password, challenge);
		writeSignature(writer);
		writer.writeInt32FromLong(3, null, null);
		// the fields, then a 16 byte field the server reads before the strings (left zero)
		int offset = 80 + domain.length + user.length;
		// Buffers are written in field order (LM, NT, domain, user, workstation, session key), but
		// their offsets follow the payload order, which is domain, user, LM, NT. The header is 8
		// signature + 4 type + six 8 byte buffers + 4 flags + 16 = 80 bytes. With a 10 byte domain
		// and an 8 byte user, LM starts at 98 and NT at 122.
		offset = writeSecurityBuffer(writer, lm.length, offset);
		writeSecurityBuffer(writer, nt.length, offset);
		offset = writeSecurityBuffer(writer, domain.length, 80);
		offset = writeSecurityBuffer(writer, user.length, offset);
		// The empty workstation points at the end of the user name, and the empty session key at
		// the end of the NT response.
		writeSecurityBuffer(writer, 0, offset);
		writeSecurityBuffer(writer, 0, offset + lm.length + nt.length);
		// The flags echo the ones the server's challenge carried.
		writer.writeInt32FromLong(flags, null, null);
		writer.writeBytes(new byte[16], 0, 16, null);
		writer.writeBytes(domain, 0, domain.length, null);
		writer.writeBytes(user, 0, user.length, null);
		writer.writeBytes(lm, 0, lm.length, null);
		writer.writeBytes(nt, 0, nt.length, null);
	}

	private static void writeSignature(NDRWriter writer) throws IOException {
		writer.writeString(signature, null);
		// Pads the signature out to its 8 byte field.
		writer.writeBytes(new byte[8], 0, 8 - signature.length(), null);
	}

	private static int writeSecurityBuffer(NDRWriter writer, int length, int offset) throws IOException {
		// Length and maximum length are equal, and the offset counts from the start of the
		// message. Returns where the next payload item begins.
		writer.writeShort(length, null, null);
		writer.writeShort(length, null, null);
		writer.writeInt32FromLong(offset, null, null);
		return offset + length;
	}

	private static byte[] getBytes(String s, boolean unicode) {
		if (s == null)
			return new byte[0];
		// Without unicode, String.getBytes uses the platform default charset.
		if (!unicode)
			return s.getBytes();
		// UTF-16LE by hand, low byte first. Each char is one code unit, so a surrogate pair goes
		// out as two.
		byte[] b = new byte[s.length() * 2];
		for (int i = 0; i < s.length(); i++) {
			b[2 * i] = (byte) s.charAt(i);
			b[2 * i + 1] = (byte) (s.charAt(i) >> 8);
		}
		return b;
	}

	/** The LM response: the challenge DES-encrypted with keys from the LM hash of the password. */
	static byte[] lmResponse(String password, byte[] challenge) {
		byte[] pw = new byte[14];
		// The upper-cased password is cut or zero-padded to 14 bytes. Its two 7 byte halves are
		// the DES keys that encrypt LM_MAGIC into the two halves of the hash.
		byte[] upper = password.toUpperCase().getBytes();
		System.arraycopy(upper, 0, pw, 0, Math.min(14, upper.length));
		byte[] hash = new byte[16];
		desEncrypt(pw, 0, LM_MAGIC, hash, 0);
		desEncrypt(pw, 7, LM_MAGIC, hash, 8);
		return respond(hash, challenge);
	}

	/** The NT response: the challenge DES-encrypted with keys from the MD4 hash of the password. */
	static byte[] ntResponse(String password, byte[] challenge) {
		return respond(md4(getBytes(password, true)), challenge);
	}

	private static byte[] respond(byte[] hash, byte[] challenge) {
		// The 16 byte hash is zero-padded to 21 bytes, giving three 7 byte keys. Each key encrypts
		// the challenge into 8 bytes of the 24 byte response.
		byte[] keys = new byte[21];
		System.arraycopy(hash, 0, keys, 0, 16);
		byte[] response = new byte[24];
		for (int i = 0; i < 3; i++)
			desEncrypt(keys, 7 * i, challenge, response, 8 * i);
		return response;
	}

	// encrypts 8 bytes of data with the DES key made of 7 key bytes
	private static void desEncrypt(byte[] key7, int off, byte[] data, byte[] out, int outOff) {
		byte[] key = new byte[8];
		// Spreads 56 key bits over 8 bytes, 7 bits in the top of each byte. Whatever lands in a
		// byte's low bit is the parity bit, which DES ignores.
		key[0] = key7[off];
		for (int i = 1; i < 7; i++)
			key[i] = (byte) ((key7[off + i - 1] << (8 - i)) | ((key7[off + i] & 0xff) >>> i));
		key[7] = (byte) (key7[off + 6] << 1);
		DES des = (DES) Manager.get(Authenticator.class, DES.class);
		int[] kb = new int[32];
		des.setKey(key, kb);
		byte[] block = new byte[8];
		des.ecbEncrypt(data, block, kb);
		System.arraycopy(block, 0, out, outOff, 8);
	}

	/** MD4 (RFC 1320), which the JDK does not offer. */
	static byte[] md4(byte[] msg) {
		// Room for the message, the 0x80 byte and the 8 byte length, rounded up to whole 64 byte
		// blocks. A 55 byte message fits one block, while 56 bytes need two.
		int n = ((msg.length + 8) / 64 + 1) * 64;
		byte[] m = new byte[n];
		System.arraycopy(msg, 0, m, 0, msg.length);
		m[msg.length] = (byte) 0x80;
		long bits = (long) msg.length * 8;
		// The bit length goes little-endian into the last 8 bytes.
		for (int i = 0; i < 8; i++)
			m[n - 8 + i] = (byte) (bits >>> (8 * i));
		int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
		int[] x = new int[16];
		for (int blk = 0; blk < n; blk += 64) {
			for (int i = 0; i < 16; i++)
				x[i] = (m[blk + 4 * i] & 0xff) | (m[blk + 4 * i + 1] & 0xff) << 8
						| (m[blk + 4 * i + 2] & 0xff) << 16 | (m[blk + 4 * i + 3] & 0xff) << 24;
			int a = h[0], b = h[1], c = h[2], d = h[3];
			int[] round1Shifts = {3, 7, 11, 19}, round2Shifts = {3, 5, 9, 13}, round3Shifts = {3, 9, 11, 15};
			int[] round3Order = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
			for (int i = 0; i < 48; i++) {
				int f, k;
				if (i < 16) {
					f = (b & c) | (~b & d);
					k = x[i];
				} else if (i < 32) {
					f = (b & c) | (b & d) | (c & d);
					// Round 2 takes the words column-wise: 0, 4, 8, 12, 1, 5, 9, 13, and so on.
					k = x[(i % 4) * 4 + (i - 16) / 4] + 0x5a827999;
				} else {
					f = b ^ c ^ d;
					k = x[round3Order[i - 32]] + 0x6ed9eba1;
				}
				int s = i < 16 ? round1Shifts[i % 4] : i < 32 ? round2Shifts[i % 4] : round3Shifts[i % 4];
				int t = Integer.rotateLeft(a + f + k, s);
				// Shifting the registers each step matches the RFC's rotation of which register a
				// step updates. After 48 steps each register sits back in its own slot.
				a = d;
				d = c;
				c = b;
				b = t;
			}
			h[0] += a;
			h[1] += b;
			h[2] += c;
			h[3] += d;
		}
		byte[] out = new byte[16];
		// The digest is the four state words, each little-endian.
		for (int i = 0; i < 16; i++)
			out[i] = (byte) (h[i / 4] >>> (8 * (i % 4)));
		return out;
	}
}
