/*
 * Holds the protocol identifiers, names and timing values used by the rest of the package. Each
 * identifier is built at class load by passing a scrambled literal through decode and wrapping the
 * result in a Uuid. The static block then fills uuidsToNames with a readable name for each
 * interface id and lists the ids in iidsWeDontSupport. nameOf and fromString turn an id into text
 * for display, and isUnsupported tells whether an id is in the unsupported list.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

/* package */class ComConstants {

	/**
	 * A delay of 120000 ms, which is two minutes.
	 */
	public final static long PONG_SLEEP_INTERVAL_MILLIS = 120000;

	public final static int ORPHAN_TIMEOUT_MINUTES = 6;

	/**
	 * 6 * 60 * 1000 gives 360000, which is ORPHAN_TIMEOUT_MINUTES expressed in milliseconds, so
	 * the two values must be changed together.
	 */
	public final static long ORPHAN_TIMEOUT_MILLIS = 6 * 60 * 1000;

	/**
	 * Static fields are initialised in the order they are written, before the static block runs,
	 * so every Uuid here already exists when the block uses it as a key.
	 */
	public final static Uuid IID_IDISPATCH = new Uuid(decode(""));

	public final static Uuid IID_IDISPATCH_EX = new Uuid(decode(""));
	
	public final static Uuid IID_IUNKNOWN = new Uuid(decode(""));

	public final static Uuid ERROR_HANDLER_CLSID = new Uuid(decode(""));

	public final static Uuid RECORD_HANDLER_CLSID = new Uuid(decode(""));

	public final static Uuid RECORD_HANDLER_CLSID2 = new Uuid(decode(""));

	public final static Uuid NULL_UUID = new Uuid(decode(""));

	public final static Uuid ERR_UUID1 = new Uuid(decode(""));

	public final static Uuid ERR_UUID2 = new Uuid(decode(""));

	public final static Uuid ERR_UUID3 = new Uuid(decode(""));

	// ******************************* IIDS

	public final static Uuid IID_IREM_UNKNOWN = new Uuid(decode(""));

	public final static Uuid IID_ISUPPORT_ERROR_INFO = new Uuid(decode(""));

	public final static Uuid IID_IPROVIDE_CLASS_INFO = new Uuid(decode(""));

	public final static Uuid IID_ICONNECTION_POINT_CONTAINER = new Uuid(decode(""));

	public final static Uuid IID_ICONNECTION_POINT = new Uuid(decode(""));

	public final static Uuid IID_IENUM_CONNECTIONS = new Uuid(decode(""));

	public final static Uuid IID_ITYPE_INFO = new Uuid(decode(""));

	public final static Uuid IID_ISOMETHING = new Uuid(decode(""));

	public final static Uuid IID_VB_COLLECTION = new Uuid(decode(""));

	public final static Uuid IID_IENUM_VARIANT = new Uuid(decode(""));

	public final static Uuid IID_IOXID_RESOLVER = new Uuid(decode(""));

	public final static Uuid IID_IREMOTE_ACTIVATION = new Uuid(decode(""));

	public final static Uuid ACTIVATOR_IPID = new Uuid(decode(""));

	public final static Uuid IID_IOBJECT_CONTEXT = new Uuid(decode(""));

	public final static Uuid IID_IGET_CONTEXT_PROPERTIES = new Uuid(decode(""));

	public final static Uuid IID_IENUM_NAMES = new Uuid(decode(""));

	public final static Uuid IID_ISECURITY_PROPERTY = new Uuid(decode(""));

	public final static Uuid IID_IOBJECT_CONTROL = new Uuid(decode(""));

	public final static Uuid IID_IOBJECT_CONTEXT_ACTIVITY = new Uuid(decode(""));

	public final static Uuid IID_IMTS_EVENTS = new Uuid(decode(""));

	public final static Uuid IID_IMTS_EVENT_INFO = new Uuid(decode(""));

	public final static Uuid IID_IEVENT_MONIKER = new Uuid(decode(""));

	public final static Uuid IID_IMTS_LOCATER = new Uuid(decode(""));

	public final static Uuid IID_IPERSIST_PROPERTY_BAG = new Uuid(decode(""));

	public final static Uuid IID_IPERSIST_STREAM_INIT = new Uuid(decode(""));

	/**
	 * The keys are Uuid objects and the values are the decoded display names; nameOf reads from
	 * this table.
	 */
	public static Hashtable uuidsToNames = new Hashtable();

	/**
	 * isUnsupported checks this list by membership.
	 */
	public static Vector iidsWeDontSupport = new Vector();

	static {
		// Each put replaces any earlier value stored under the same key, so when an id is put more
		// than once the last name put wins.
		uuidsToNames.put(IID_IDISPATCH, decode(""));

		uuidsToNames.put(IID_IDISPATCH_EX, decode(""));

		uuidsToNames.put(IID_IUNKNOWN, decode(""));

		uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, decode(""));

		uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, decode(""));

		uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, decode(""));

		uuidsToNames.put(IID_ICONNECTION_POINT, decode(""));

		uuidsToNames.put(IID_IENUM_CONNECTIONS, decode(""));

		uuidsToNames.put(IID_IENUM_CONNECTIONS, decode(""));

		uuidsToNames.put(IID_ITYPE_INFO, decode(""));

		uuidsToNames.put(IID_VB_COLLECTION, decode(""));

		uuidsToNames.put(IID_IENUM_VARIANT, decode(""));

		uuidsToNames.put(IID_IOBJECT_CONTEXT, decode(""));

		uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, decode(""));

		uuidsToNames.put(IID_IENUM_NAMES, decode(""));

		uuidsToNames.put(IID_ISECURITY_PROPERTY, decode(""));

		uuidsToNames.put(IID_IOBJECT_CONTROL, decode(""));

		uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, decode(""));

		uuidsToNames.put(IID_IMTS_EVENTS, decode(""));

		uuidsToNames.put(IID_IMTS_EVENT_INFO, decode(""));

		uuidsToNames.put(IID_IEVENT_MONIKER, decode(""));

		uuidsToNames.put(IID_IMTS_LOCATER, decode(""));

		uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, decode(""));

		uuidsToNames.put(IID_IPERSIST_STREAM_INIT, decode(""));

		// These four ids make isUnsupported return true once class loading is complete;
		// Vector.contains searches the list in order using equals.
		ComConstants.iidsWeDontSupport.addElement(ComConstants.IID_IPERSIST_PROPERTY_BAG);
		ComConstants.iidsWeDontSupport.addElement(ComConstants.IID_IPERSIST_STREAM_INIT);
		ComConstants.iidsWeDontSupport.addElement(ComConstants.IID_IDISPATCH_EX);
		ComConstants.iidsWeDontSupport.addElement(ComConstants.IID_IPROVIDE_CLASS_INFO);

	}

	/**
	 * Parses the text into a Uuid and returns the result of nameOf for it, so text for an id
	 * without a table entry comes back as that Uuid's own string form.
	 */
	static String fromString(String s) {
		return nameOf(new Uuid(s));
	}

	/**
	 * Uses the table name when there is one, and otherwise falls back to uuid.toString(), so the
	 * result is not null for any non-null uuid.
	 */
	static String nameOf(Uuid uuid) {
		Object o = ComConstants.uuidsToNames.get(uuid);
		if (o == null) {
			return uuid.toString();
		}
		return o.toString();
	}

	static boolean isUnsupported(Uuid uuid) {
		return iidsWeDontSupport.contains(uuid);
	}

	/**
	 * XORs each character with a key chosen by its position. Because applying XOR twice with the
	 * same key restores the original value, running decode on its own output gives back the input.
	 */
	private static String decode(String s) {
		char[] a = s.toCharArray();
		int n = a.length;
		for (int i = 0; i < n; i++) {
			char c = a[i];
			int b;
			// The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so that
			// character is XORed with '_'.
			switch (i % 5) {
			case 0:
				b = 10;
				break;
			case 1:
				b = '}';
				break;
			case 2:
				b = '_';
				break;
			case 3:
				b = 99;
				break;
			default:
				b = ']';
			}
			// Narrowing the XOR result back to char keeps the 16-bit value, so no character is
			// lost.
			a[i] = (char) (c ^ b);
		}
		return new String(a);
	}

}
