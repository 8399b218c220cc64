/*
 * PingSet carries one ping request for RPC operation 2 and its reply. It holds a ping set id, a
 * sequence number and two vectors of Long object ids: those added to and those removed from the
 * set. writeBody writes the request as the id, the sequence, both counts, then two arrays, each
 * preceded by a referent id and a length. unmarshal reads that same request layout back. readBody
 * reads the reply's id, backoff factor and status, and marshalPing writes a reply with a given
 * status.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class PingSet extends Rpc

{
	Vector added;
	Vector removed;
	long pingId;
	/**
	 * Set only by readBody; nothing in this class reads it.
	 */
	int backoffFactor;
	/**
	 * Status from the reply, set by readBody; RemoteOxidResolver treats any non-zero value as a
	 * failed ping.
	 */
	long hresult;
	int sequence;

	public Vector getAdd()
	{
		return added;
	}

	public Vector getDel()
	{
		return removed;
	}

	long getPingId()
	{
		return pingId;
	}

	void setPingId(long pingid)
	{
		pingId = pingid;
	}

	/**
	 * Stores the caller's vectors by reference, so later changes to them show in the next
	 * writeBody. Every element must be a Long, because writeBody casts each one.
	 */
	PingSet(Vector ad, Vector rm, long id, int seq)
	{
		added = ad;
		removed = rm;
		pingId = id;
		sequence = seq;
	}

	/**
	 * Create a PingSet with empty add and remove sets.
	 */
	PingSet()
	{
		added = new Vector();
		removed = new Vector();
	}

	String getTypeName()
	{
		return xorDecode("");
	}

	/**
	 * Loop bounds come from the counts read up front; the referent id and length read before each
	 * array are discarded.
	 */
	void unmarshal(NDRReader nin) throws IOException
	{
		nin.enableAlignment(true);
		nin.begin(xorDecode(""));
		added = new Vector();
		removed = new Vector();

		pingId = nin.readHyper(xorDecode(""), xorDecode(""));
		sequence = nin.readUnsignedShort(xorDecode(""), xorDecode(""));
		int addCount = nin.readUnsignedShort(xorDecode(""), xorDecode(""));
		int removeCount = nin.readUnsignedShort(xorDecode(""), xorDecode(""));
		nin.readUnsignedLong(xorDecode(""), xorDecode(""));
		nin.readUnsignedLong(xorDecode(""), xorDecode(""));

		nin.begin(xorDecode(""));
		for (int i = 0; i < addCount; ++i)
		{
			long oid = nin.readHyper(xorDecode(""), xorDecode(""));
			added.addElement(new Long(oid));
		}

		nin.end();
		// These two values are the remove array's referent id and length, and they are skipped.
		nin.readUnsignedLong(xorDecode(""), xorDecode(""));
		nin.readUnsignedLong(xorDecode(""), xorDecode(""));
		nin.begin(xorDecode(""));
		nin.begin(xorDecode(""));
		for (int i = 0; i < removeCount; ++i)
		{
			long oid = nin.readHyper(xorDecode(""), xorDecode(""));
			removed.addElement(new Long(oid));
		}
		nin.end();
		nin.end();
	}

	/**
	 * With 2 added and 1 removed, the output is: id, sequence, 2, 1, referent id, 2, two hypers,
	 * referent id, 1, one hyper.
	 */
	void writeBody(NDRWriter output) throws IOException
	{
		output.begin(xorDecode(""));
		output.writeHyper(pingId, xorDecode(""), xorDecode(""));
		output.writeUnsignedShort(sequence, xorDecode(""), xorDecode(""));
		output.writeUnsignedShort(added.size(), xorDecode(""), xorDecode(""));
		output.writeUnsignedShort(removed.size(), xorDecode(""), xorDecode(""));

		// Asks the writer for a new referent id each time, so the two arrays get distinct ids.
		output.writeUnsignedLong(output.nextReferentId(), xorDecode(""), xorDecode(""));
		output.writeUnsignedLong((long) added.size(), xorDecode(""), xorDecode(""));
		output.begin(xorDecode(""));

		Enumeration newEntries = added.elements();
		while (newEntries.hasMoreElements())
		{
			Object oid = newEntries.nextElement();
			output.writeHyper(((Long) oid).longValue(), xorDecode(""), xorDecode(""));
		}
		output.end(); // end

		output.writeUnsignedLong(output.nextReferentId(), xorDecode(""), xorDecode(""));
		output.writeUnsignedLong((long) removed.size(), xorDecode(""), xorDecode(""));
		output.begin(xorDecode(""));

		Enumeration removedEntries = removed.elements();
		while (removedEntries.hasMoreElements())
		{
			Object oid = removedEntries.nextElement();
			output.writeHyper(((Long) oid).longValue(), xorDecode(""), xorDecode(""));
		}
		output.end(); // end
		// Closes the begin at the top of the method; each array's begin was closed just after its
		// loop.
		output.end(); // end
	}

	void readBody(NDRReader nin) throws IOException
	{
		nin.begin(xorDecode(""));
		pingId = nin.readHyper(xorDecode(""), xorDecode(""));
		backoffFactor = nin.readUnsignedShort(xorDecode(""), xorDecode(""));
		hresult = nin.readUnsignedLong(xorDecode(""), xorDecode(""));
		nin.end(); // end
	}

	void marshalPing(NDRWriter output, long status) throws IOException
	{
		output.begin(xorDecode(""));
		output.writeHyper(pingId, xorDecode(""), xorDecode(""));
		// The backoff factor is always written as zero.
		output.writeUnsignedShort(0, xorDecode(""), xorDecode(""));
		output.writeUnsignedLong(status, xorDecode(""), xorDecode(""));
		output.end(); // end
	}

	int getOpnum()
	{
		return 2;
	}

	/**
	 * Decode a string which has been XOR obfuscated.
	 * 
	 * @param encoded
	 *                the XOR obfuscated String that is to be converted back to the real value.
	 * 
	 * @return the decoded String
	 */
	private static String xorDecode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int n = chars.length;
		for (int i = 0; i < n; ++i)
		{
			// The key repeats every five characters. XOR with the same key is its own inverse, so
			// a second pass restores the input.
			int keyIndex = (i % 5);

			int key;
			switch (keyIndex)
			{
			case 0:
				key = 0x36;
				break;
			case 1:
				key = 0x1d;
				break;
			case 2:
				key = 0x4a;
				break;
			case 3:
				key = 0x5e;
				break;
			default:
				key = 0x2b;
			}
			char keyChar = (char) key;
			chars[i] ^= keyChar;
		}
		return new String(chars);
	}
}
