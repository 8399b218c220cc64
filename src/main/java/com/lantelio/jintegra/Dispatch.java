package com.lantelio.jintegra;

import com.lantelio.spi.License;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Calls COM objects from Java, and holds the runtime's static state.
 * <p>
 * An instance is a proxy for an object on a host, reached by remote
 * activation (by CLSID, or by a ProgID that the setting of that name maps to
 * its CLSID) or from an object reference another call returned. Its methods
 * and properties are called by name through the object's IDispatch, or by
 * vtable index through a custom interface described by an InterfaceDesc.
 */
public class Dispatch {
	static int mode;
	static int controlFlag;
	static int flip_data_packets;
	/** An obfuscation flag like the ones above (0), read by BindPdu. */
	static int flowFlag;
	/** What the runtime was started with, for the log. */
	static String startupInfo;

	// IDispatch::Invoke flags
	private static final int DISPATCH_METHOD = 1;
	private static final int DISPATCH_PROPERTYGET = 2;
	private static final int DISPATCH_PROPERTYPUT = 4;
	/**
	 * The DISPID that names the value argument of a property put, as IDispatch::Invoke requires.
	 */
	private static final int DISPID_PROPERTYPUT = -3;

	/** The reference to the remote object. */
	StdObjRef objRef;
	/** The credentials the object is reached with, or null. */
	AuthInfo authInfo;
	/** The interface this proxy calls; the object is asked for it before the first call. */
	private Uuid iid = ComConstants.IID_IDISPATCH;
	/**
	 * True after activation by CLSID, which already asks for IDispatch. The constructor from a
	 * reference sets it false so that the interface is asked for before the first vtable call.
	 */
	private boolean queried = true;
	/** DISPIDs by member name. */
	private Hashtable dispIds = new Hashtable();

	protected Dispatch() {
	}

	/**
	 * Creates an object on a host and holds its IDispatch.
	 *
	 * @param progIdOrClsid the CLSID of the object's class, or a ProgID that
	 *            the setting of the same name maps to the CLSID
	 * @param host the host (null: the host setting)
	 * @param authInfo the credentials, or null
	 */
	public Dispatch(String progIdOrClsid, String host, AuthInfo authInfo) throws IOException {
		this.authInfo = authInfo;
		RemoteOxidResolver resolver = RemoteOxidResolver.getInstanceByAddress(host != null ? host : Config.getHostName());
		// Activation asks for iid, so the reference returned is already the interface this proxy
		// calls.
		objRef = resolver.remoteActivate(classId(progIdOrClsid), iid, authInfo);
	}

	/**
	 * A proxy for the interface <code>iid</code> of an object already
	 * reached: a Dispatch, a RemoteObjRef or a StdObjRef.
	 */
	public Dispatch(Object obj, String iid) throws IOException {
		// A RemoteObjRef is unwrapped to its Dispatch first, so the next test also takes its
		// credentials.
		if (obj instanceof RemoteObjRef)
			obj = ((RemoteObjRef) obj).getJintegraDispatch();
		if (obj instanceof Dispatch) {
			authInfo = ((Dispatch) obj).authInfo;
			obj = ((Dispatch) obj).objRef;
		}
		// Anything left that is not a StdObjRef fails this cast with ClassCastException.
		objRef = (StdObjRef) obj;
		this.iid = new Uuid(iid);
		// The reference may be for another interface of the object. vtblInvoke asks for iid before
		// its first call; invoke always calls through IDispatch.
		queried = false;
	}

	// the CLSID text, or the CLSID that the setting named by the ProgID holds
	private static Uuid classId(String progIdOrClsid) throws AutomationException {
		String clsid = progIdOrClsid;
		try {
			// Only a parse test: text in UUID form is taken as a CLSID, and anything else as the
			// name of a setting that holds one.
			java.util.UUID.fromString(clsid);
		}
		catch (IllegalArgumentException notClsid) {
			clsid = ((PropertySource) Manager.get(Dispatch.class, PropertySource.class)).getStringProperty(progIdOrClsid);
			if (clsid == null)
				throw new AutomationException(0x800401F3L); // CO_E_CLASSSTRING
		}
		return new Uuid(clsid);
	}

	/**
	 * Gets a running object by its ProgID from the running object table: only
	 * in native mode.
	 */
	public static Object getActiveObject(String progId) throws AutomationException, IOException {
		if (!isNativeMode())
			throw new AutomationException(0x800401E3L); // MK_E_UNAVAILABLE
		return null;
	}

	/** Binds to an object through a moniker: only in native mode. */
	public static Object bindUsingMoniker(String moniker) throws AutomationException, IOException {
		if (!isNativeMode())
			throw new AutomationException(0x800401E3L); // MK_E_UNAVAILABLE
		return null;
	}

	/** @return the reference to the remote object */
	public StdObjRef getObjRef() {
		return objRef;
	}

	/**
	 * Asks the object for the interface of this proxy, which then holds the
	 * reference returned.
	 */
	void queryInterface() throws IOException {
		// A null reference is reported as a ClassCastException naming the IID, and objRef stays as
		// it was.
		StdObjRef ref = objRef.forInterface(iid, authInfo);
		if (ref == null)
			throw new ClassCastException(iid.toString());
		objRef = ref;
		queried = true;
	}

	/** Releases the remote object; the proxy cannot be used after this. */
	public void release() {
		// objRef is nulled, so a second release does nothing, and calls through the proxy then
		// fail on the null reference.
		if (objRef != null)
			objRef.release(authInfo);
		objRef = null;
	}

	/** Calls a method by name with the given arguments; returns its result. */
	public Object invokeMethodByName(String name, Object[] args) throws IOException, AutomationException {
		return invoke(name, DISPATCH_METHOD, args);
	}

	public Object getPropertyByName(String name) throws NoSuchFieldException, IOException, AutomationException {
		return invoke(name, DISPATCH_PROPERTYGET, new Object[0]);
	}

	/** Gets an indexed property. */
	public Object getPropertyByName(String name, Object arg) throws NoSuchFieldException, IOException, AutomationException {
		return invoke(name, DISPATCH_PROPERTYGET, new Object[] {arg});
	}

	public void setPropertyByName(String name, Object value) throws IOException, AutomationException {
		invoke(name, DISPATCH_PROPERTYPUT, new Object[] {value});
	}

	/** The object's connection points, found on the first listener added. */
	private ConnectionPoints connectionPoints;

	/**
	 * Subscribes to the object's events of the sink interface iid: the sink
	 * (a local object) is handed to the object's connection point, and the
	 * calls coming to it go to the listener.
	 *
	 * @return the connection's cookie, for removeListener
	 */
	public Long addListener(String iid, Object sink, Object listener) throws IOException {
		// Connection points are looked up once per proxy, on the first addListener.
		if (connectionPoints == null)
			connectionPoints = new ConnectionPoints(objRef, authInfo);
		return connectionPoints.getConnectionPoint(new Uuid(iid), authInfo).subscribe(sink, listener, authInfo);
	}

	/** Ends the connection made by addListener. */
	public void removeListener(String iid, Long cookie, Object listener) throws IOException {
		// Must follow an addListener on this proxy, which is what creates connectionPoints.
		connectionPoints.getConnectionPoint(new Uuid(iid), authInfo).unsubscribe(cookie, listener, authInfo);
	}

	// IDispatch::GetIDsOfNames (cached by name), then IDispatch::Invoke
	private Object invoke(String name, int flags, Object[] args) throws IOException {
		// DISPIDs are cached per proxy by exact name. A name whose lookup fails is not cached and
		// is asked for again on the next call.
		Integer dispId = (Integer) dispIds.get(name);
		if (dispId == null) {
			GetIdsOfNames ids = new GetIdsOfNames(name);
			objRef.invoke(ids, ComConstants.IID_IDISPATCH, authInfo);
			if (ids.hresult != 0)
				throw new AutomationException(ids.hresult);
			dispIds.put(name, dispId = new Integer(ids.dispId));
		}
		Invoke call = new Invoke(dispId.intValue(), flags, args);
		objRef.invoke(call, ComConstants.IID_IDISPATCH, authInfo);
		// A reply with a nonzero scode has already thrown in readBody, carrying its source and
		// description.
		if (call.hresult != 0)
			throw new AutomationException(call.hresult);
		return call.result;
	}

	/**
	 * Calls the member at the vtable index of this proxy's custom interface,
	 * described by the InterfaceDesc registered for it: the in-parameters
	 * (VT_I4 and VARIANT) are written as its Params give, and the result read.
	 */
	protected Object vtblInvoke(String name, int index, Object[] args) throws IOException {
		if (!queried)
			queryInterface();
		// Only interfaces with a registered InterfaceDesc can be called by index.
		InterfaceDesc desc = InterfaceDesc.forIid(iid);
		if (desc == null)
			throw new CodedIOException(1745);
		VtblCall call = new VtblCall(desc.getMember(index), index, args);
		objRef.invoke(call, iid, authInfo);
		if (call.hresult != 0)
			throw new AutomationException(call.hresult);
		return call.result;
	}

	/** IDispatch::GetIDsOfNames of one name. */
	static final class GetIdsOfNames extends Rpc {
		private String name;
		int dispId;
		long hresult;

		GetIdsOfNames(String name) {
			this.name = name;
		}

		String getTypeName() {
			return name;
		}

		int getOpnum() {
			return 5;
		}

		void writeBody(NDRWriter out) throws IOException {
			writeBind(out);
			// The riid of GetIDsOfNames, IID_NULL.
			out.writeUuid(ComConstants.NULL_UUID, null);
			// rgszNames: its maximum count (1), the string's referent id, then the string as a
			// conformant varying array that counts the terminating null. For "Name" that is 5, 0,
			// 5, then five wide chars.
			out.writeInt32FromLong(1, null, null);
			out.writeInt32FromLong(out.nextId(), null, null);
			out.writeInt32FromLong(name.length() + 1, null, null);
			out.writeInt32FromLong(0, null, null);
			out.writeInt32FromLong(name.length() + 1, null, null);
			out.writeWideString(name, null);
			out.writeInt16(0);
			out.writePadding(4);
			// cNames, then an LCID of 0.
			out.writeInt32FromLong(1, null, null);
			out.writeInt32FromLong(0, null, null);
		}

		void readBody(NDRReader in) throws IOException {
			readResponse(in);
			// Skips the maximum count of the DISPID array, which holds the one entry for the one
			// name.
			in.readUnsignedInt(null, null);
			dispId = in.readInt(null, null);
			hresult = in.readUnsignedInt(null, null);
		}
	}

	/** IDispatch::Invoke with positional arguments (a property put names its value). */
	static final class Invoke extends Rpc {
		private int dispId;
		private int flags;
		private Object[] args;
		Object result;
		long hresult;

		Invoke(int dispId, int flags, Object[] args) {
			this.dispId = dispId;
			this.flags = flags;
			this.args = args;
		}

		String getTypeName() {
			return Integer.toString(dispId);
		}

		int getOpnum() {
			return 6;
		}

		void writeBody(NDRWriter out) throws IOException {
			// Only flags exactly equal to a property put name their value argument.
			boolean put = flags == DISPATCH_PROPERTYPUT;
			writeBind(out);
			out.writeInt32(dispId, null, null);
			out.writeUuid(ComConstants.NULL_UUID, null);
			out.writeInt32FromLong(0, null, null);
			out.writeInt32FromLong(flags, null, null);
			// DISPPARAMS: the arguments, last first, then the named one of a put
			out.writeInt32FromLong(out.nextId(), null, null);
			// The named-argument array's referent id, or a null pointer unless this is a put.
			out.writeInt32FromLong(put ? out.nextId() : 0, null, null);
			out.writeInt32FromLong(args.length, null, null);
			// cNamedArgs: 1 for a put, whose single named DISPID is written after the VARIANTs.
			out.writeInt32FromLong(put ? 1 : 0, null, null);
			out.writeInt32FromLong(args.length, null, null);
			if (args.length > 0) {
				// One referent id per argument comes first, then the VARIANTs themselves.
				for (int i = 0; i < args.length; i++)
					out.writeInt32FromLong(out.nextId(), null, null);
				// IDispatch takes its arguments in reverse, so args[0] is written last. Each
				// VARIANT starts on an 8 byte boundary.
				for (int i = args.length - 1; i >= 0; i--) {
					out.writePadding(8);
					Variant.fromJava(null, args[i]).write(out);
				}
				// Realigns to 4 for the integer fields that follow.
				out.writePadding(4);
			}
			if (put) {
				out.writeInt32FromLong(1, null, null);
				out.writeInt32FromLong(DISPID_PROPERTYPUT, null, null);
			}
			// no arguments by reference
			out.writeInt32FromLong(0, null, null);
			out.writeInt32FromLong(0, null, null);
			out.writeInt32FromLong(0, null, null);
		}

		void readBody(NDRReader in) throws IOException {
			readResponse(in);
			in.readUnsignedInt(null, null);
			in.readUnsignedInt(null, null);
			Variant v = new Variant(null);
			v.read(in);
			result = v.getVARIANT();
			in.readUnsignedInt(null, null);
			in.readUnsignedInt(null, null);
			// EXCEPINFO
			in.readShort(null, null);
			in.readShort(null, null);
			in.readUnsignedInt(null, null);
			in.readUnsignedInt(null, null);
			// Only the source and description are kept; the third string is read and dropped.
			long scode = in.readUnsignedInt(null, null);
			String source = in.readCountedString(null);
			String description = in.readCountedString(null);
			in.readCountedString(null);
			in.readUnsignedInt(null, null);
			in.readUnsignedInt(null, null);
			hresult = in.readUnsignedInt(null, null);
			// A nonzero scode throws here and is kept in lastException, so hresult is then never
			// checked by invoke.
			if (scode != 0) {
				lastException = new AutomationException(scode, source, description);
				throw lastException;
			}
		}
	}

	/** A call of a custom interface member by its vtable index. */
	static final class VtblCall extends Rpc {
		private MemberDesc member;
		private int index;
		private Object[] args;
		Object result;
		long hresult;

		VtblCall(MemberDesc member, int index, Object[] args) {
			this.member = member;
			this.index = index;
			this.args = args;
		}

		String getTypeName() {
			return member.name;
		}

		int getOpnum() {
			return index;
		}

		void writeBody(NDRWriter out) throws IOException {
			writeBind(out);
			// Only the in-parameters, which paramTypes counts, are written. params may hold one
			// entry more, the result, which readBody reads.
			for (int i = 0; i < member.paramTypes.length; i++) {
				Param p = member.params[i];
				// VT_BYREF is masked off, so a by-reference parameter is written like its value
				// type. Only types 3 and 12 are marshaled, and any other fails with
				// CodedIOException.
				switch (p.vt & ~Variant.VT_BYREF) {
					case 3:
						out.writeInt32(((Number) args[i]).intValue(), p.name, null);
						break;
					case 12:
						// A VARIANT goes by pointer: its referent id, then the VARIANT on an 8
						// byte boundary.
						out.writeInt32FromLong(out.nextId(), p.name, null);
						out.writePadding(8);
						Variant.fromJava(p.name, args[i]).write(out);
						break;
					default:
						throw new CodedIOException(0x80020005L);
				}
			}
		}

		void readBody(NDRReader in) throws IOException {
			readResponse(in);
			if (member.params.length > member.paramTypes.length) {
				Param p = member.params[member.paramTypes.length];
				// Type 24 reads no value, which leaves result null.
				switch (p.vt) {
					case 24:
						break;
					case 3:
						result = new Integer(in.readInt(p.name, null));
						break;
					case 12: {
						// The pointer's referent id, then the VARIANT on an 8 byte boundary,
						// mirroring writeBody.
						in.readUnsignedInt(p.name, null);
						in.align(8);
						Variant v = new Variant(p.name);
						v.read(in);
						result = v.getVARIANT();
						break;
					}
					default:
						throw new CodedIOException(0x80020005L);
				}
			}
			// The HRESULT always ends the reply, after the result when there is one.
			hresult = in.readUnsignedInt(null, null);
		}
	}

	private static com.lantelio.spi.Executor executor;
	private static boolean executorStarting;

	/** Sets the executor that runs the requests of COM clients and the periodic tasks. */
	static void setExecutor(com.lantelio.spi.Executor e) {
		executor = e;
	}

	/** The executor; made through Manager by ExecutorInitializer on first use. */
	static synchronized com.lantelio.spi.Executor getExecutor() {
		// The lock is reentrant, so the flag stops a call made on this thread during
		// ExecutorInitializer from starting a second one. That call gets null until setExecutor
		// has run.
		if (executor == null && !executorStarting) {
			executorStarting = true;
			// doPrivileged, so the initializer is not limited by the permissions of whichever code
			// called first.
			java.security.AccessController.doPrivileged(new ExecutorInitializer());
		}
		return executor;
	}

	/** Called by ExecutorInitializer before it makes the executor: the licence check, which throws when it refuses. */
	static void prepare() {
		License license = (License) Manager.get(Dispatch.class, License.class);
		if (license == null)
			throw new RuntimeException(Messages.NO_SPI_LICENSE);
		license.check(true, new StringBuffer(Version.getVersion()), new StringBuffer());
	}

	/** Called by ExecutorInitializer once the executor is made: at exit, ShutdownHook releases all objects. */
	static void start() {
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
	}

	/** The executor that runs the periodic tasks (pings, batched releases) and the requests. */
	static com.lantelio.spi.Executor getScheduler() {
		return getExecutor();
	}

	/** Pings and batched releases run on the scheduler when it has threads. */
	static boolean isSchedulerEnabled() {
		// This calls getExecutor, so merely asking can start the executor and run the licence
		// check.
		return getScheduler().isThreadingAvailable();
	}

	/** Releases are batched when the scheduler is there to send them. */
	static boolean isBatchingEnabled() {
		return isSchedulerEnabled();
	}

	/** Native mode (a native library doing the work, on Windows) is off here. */
	static boolean isNativeMode() {
		return false;
	}

	/** Whether native mode may be used: never here. */
	static boolean isNativeEnabled(boolean check) {
		return false;
	}
}
