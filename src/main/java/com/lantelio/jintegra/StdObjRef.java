package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An object reference (OBJREF): a standard one names an interface of an
 * object by its exporter (OXID), object id (OID), interface pointer id
 * (IPID), the references it hands over and the bindings of its resolver;
 * a custom one here carries error info (an AutomationException).
 * Made by the exporter for its own objects (ServerObject), or read from
 * the wire; a read reference is used and released through the OidEntry
 * of its exporter.
 */
class StdObjRef
{
	/** The signature an OBJREF begins with. */
	private static final long SIGNATURE = 0x574f454dL;
	private static final int STANDARD = 1;
	private static final int CUSTOM = 4;
	/** The references an exported reference hands to its receiver. */
	private static final int PUBLIC_REFS = 5;

	private Uuid iid;
	private int flags;
	private int cPublicRefs;
	private long oxid;
	private long oid;
	private Uuid ipid;
	private NetworkAddress bindings;
	private OidEntry entry;
	private boolean released;
	private AutomationException exception;

	/**
	 * A reference to an interface of an object this process exports.
	 *
	 * @param oid the object id
	 * @param oxid the exporter's id
	 * @param bindings the resolver's bindings
	 * @param ipid the interface pointer id
	 */
	StdObjRef(long oid, long oxid, NetworkAddress bindings, Uuid ipid)
	{
		this.oid = oid;
		this.oxid = oxid;
		this.bindings = bindings;
		this.ipid = ipid;
		// Each reference made here hands over PUBLIC_REFS references; release gives back
		// cPublicRefs in one call.
		this.cPublicRefs = PUBLIC_REFS;
	}

	/** Reads an interface pointer (MInterfacePointer: two counts, then the OBJREF). */
	StdObjRef(boolean bare, NDRReader in) throws IOException
	{
		this(bare, true, in);
	}

	/**
	 * Reads an OBJREF.
	 *
	 * @param bare the OBJREF comes without a count before it
	 * @param conformant the count is preceded by the array's maximum count
	 *        (an MInterfacePointer); else one count precedes the OBJREF
	 */
	StdObjRef(boolean bare, boolean conformant, NDRReader in) throws IOException
	{
		NDRReader r = in;
		if (!bare)
		{
			if (conformant)
				in.readUnsignedInt(null, null);
			// When not bare, the OBJREF is parsed from a copy of its counted bytes. The outer
			// reader thus ends past the whole pointer, whatever the parse below consumes.
			byte[] data = new byte[(int)in.readUnsignedInt(null, null)];
			in.readFully(data, null);
			r = in.withBytes(data);
		}
		// The signature is read and not checked.
		r.readUnsignedInt(null, null);
		int kind = r.readInt(null, null);
		iid = r.readUuid(null, null);
		if (kind == CUSTOM)
		{
			// Custom layout, matching writeErrorCustomObjRef: a class id, a zero and a byte count,
			// then code, source, description and one more string, which is dropped.
			r.readUuid(null, null);
			r.readUnsignedInt(null, null);
			r.readUnsignedInt(null, null);
			long code = r.readUnsignedInt(null, null);
			String source = r.readCountedString(null);
			String description = r.readCountedString(null);
			r.readCountedString(null);
			exception = new AutomationException(code, source, description);
		}
		else
		{
			flags = r.readInt(null, null);
			readRefs(r);
			// Only standard references carry bindings; a custom one leaves them and the ids unset.
			bindings = new NetworkAddress(r);
		}
	}

	/**
	 * Reads a STDOBJREF from its reference count on (the caller has read
	 * its flags); the bindings come later through attach.
	 */
	StdObjRef(NDRReader in) throws IOException
	{
		// The bindings stay null until attach sets them.
		readRefs(in);
	}

	private void readRefs(NDRReader in) throws IOException
	{
		cPublicRefs = in.readInt(null, null);
		oxid = in.readAlignedInt64(null, null);
		oid = in.readAlignedInt64(null, null);
		ipid = in.readUuid(null, null);
	}

	int getCPublicRefs()
	{
		return cPublicRefs;
	}

	Uuid getIpid()
	{
		return ipid;
	}

	NetworkAddress getResolverAddress()
	{
		return bindings;
	}

	/** The error info of a custom reference, or null. */
	AutomationException getException()
	{
		return exception;
	}

	/** Writes the STDOBJREF: flags, references, OXID, OID, IPID. */
	void write(NDRWriter out) throws IOException
	{
		out.writeInt32(flags, null, null);
		out.writeInt32(cPublicRefs, null, null);
		out.writeAlignedInt64Logged(oxid, null, null);
		out.writeAlignedInt64Logged(oid, null, null);
		out.writeUuid(ipid, null);
	}

	/**
	 * Writes the standard OBJREF for the given interface, as an
	 * MInterfacePointer (maximum count and count before it) unless bare.
	 */
	void write(NDRWriter out, Uuid iid, boolean bare) throws IOException
	{
		// Unless bare, the OBJREF goes to a duplicate first, so its byte count can be written
		// before it.
		NDRWriter o = bare ? out : out.duplicate();
		o.writeInt32FromLong(SIGNATURE, null, null);
		o.writeInt32(STANDARD, null, null);
		o.writeUuid(iid, null);
		write(o);
		bindings.write(o);
		if (!bare)
			writeCounted(out, o, true);
	}

	private static void writeCounted(NDRWriter out, NDRWriter data, boolean conformant)
		throws IOException
	{
		byte[] bytes = data.toByteArray();
		// The conformant form writes the count twice, as maximum count and count, matching the
		// extra read in the constructor.
		if (conformant)
			out.writeInt32(bytes.length, null, null);
		out.writeInt32(bytes.length, null, null);
		out.writeBytes(bytes, 0, bytes.length, null);
	}

	/**
	 * Writes a custom OBJREF carrying the error info of e (code, source,
	 * description, help file), preceded by its length.
	 */
	static void writeErrorCustomObjRef(NDRWriter out, AutomationException e)
		throws IOException
	{
		NDRWriter data = out.duplicate();
		data.writeInt32FromLong(e.getCode(), null, null);
		data.writeBstr(e.getSource(), null);
		data.writeBstr(e.getDescription(), null);
		data.writeBstr(null, null);
		byte[] bytes = data.toByteArray();

		NDRWriter o = out.duplicate();
		o.writeInt32FromLong(SIGNATURE, null, null);
		o.writeInt32(CUSTOM, null, null);
		o.writeUuid(ComConstants.IID_IUNKNOWN, null);
		o.writeUuid(ComConstants.ERROR_HANDLER_CLSID, null);
		o.writeInt32(0, null, null);
		o.writeInt32(bytes.length, null, null);
		o.writeBytes(bytes, 0, bytes.length, null);
		// Written with a single count, which the constructor reads with conformant false.
		writeCounted(out, o, false);
	}

	/** The exported object this reference names, when this process exports it. */
	private ServerObject localStub()
	{
		// A reference is local when its OXID equals the registry's start time, which this process
		// uses as its own OXID.
		return oxid == ExporterRegistry.getStartTime() ? ExporterRegistry.getStubByUuid(ipid) : null;
	}

	/** The Java object behind the reference when this process exports it, else null. */
	Object getLocalObject()
	{
		ServerObject so = localStub();
		return so == null ? null : so.getInstance();
	}

	/** The Java object behind the reference when exported here, else the reference. */
	Object dereference()
	{
		Object local = getLocalObject();
		return local != null ? local : this;
	}

	/**
	 * A reference to another interface of the same object (this one when
	 * iid is null).
	 */
	StdObjRef forInterface(Uuid iid, AuthInfo authInfo) throws IOException
	{
		if (iid == null)
			return this;
		ServerObject so = localStub();
		if (so != null)
			return so.getInterfacePointer(iid);
		// A remote reference asks its exporter's entry, starting from this reference's IPID.
		return getEntry(authInfo).queryInterface(ipid, iid, authInfo);
	}

	StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException { return forInterface(iid, authInfo); }

	/**
	 * Joins a reference read without bindings (a RemQueryInterface result)
	 * to its exporter's entry, which then holds its references.
	 */
	void attach(NetworkAddress binding, OidEntry entry, Uuid iid)
	{
		this.bindings = binding;
		this.iid = iid;
		// The entry is set under the lock that getEntry and release use; addRef runs outside it.
		synchronized (this)
		{
			this.entry = entry;
		}
		entry.addRef(ipid, oid, cPublicRefs);
	}

	/** The entry of this reference's exporter; the first use registers its references. */
	private synchronized OidEntry getEntry(AuthInfo authInfo) throws IOException
	{
		// A reference read from the wire registers its references on first use, so an unused one
		// holds none in the entry.
		if (entry == null)
		{
			entry = RemoteOxidResolver.getInstance(bindings, authInfo).getOrCreateObject(oxid);
			entry.addRef(ipid, oid, cPublicRefs);
		}
		return entry;
	}

	/** Invokes rpc on this reference's object through the given interface. */
	void invoke(Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException
	{
		getEntry(authInfo).invokeRpc(ipid, rpc, iid, authInfo);
	}

	/** Gives back the references this reference holds (once). */
	void release(AuthInfo authInfo)
	{
		synchronized (this)
		{
			// Only the first call releases anything; custom references hold no references.
			if (released || exception != null)
				return;
			released = true;
		}
		ServerObject so = localStub();
		try
		{
			// Local references go back to the stub directly. A remote one never used is registered
			// through getEntry and then released through that same entry.
			if (so != null)
				so.releaseReferences(cPublicRefs);
			else
				getEntry(authInfo).sendReleaseRef(ipid, oid, cPublicRefs, false, authInfo);
		}
		catch (IOException e)
		{
			// A failed release is logged, not thrown, so callers that are cleaning up go on.
			Log.warn(Messages.translate(Messages.RELEASER_GOT_EXCEPTION, e, ipid));
		}
	}
}
