package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class ServerObject extends ObjectProxy
{
	private Hashtable interfaceDescs = new Hashtable();

	private Uuid dispatchIpid = new Uuid();
	private Uuid containerIpid = new Uuid();
	private Uuid errorInfoIpid = new Uuid();
	private Uuid enumIpid = new Uuid();
	private Uuid auxIpid = new Uuid();
	private Uuid connectionsEnumIpid = new Uuid();
	private Hashtable connectionPoints = new Hashtable();

	private static long idCounter;
	private static Object idLock = new Object();
	private long objectId;

	static
	{
		idCounter = System.currentTimeMillis();
	}

	long refCount = 0;
	private long lastUsedTime = System.currentTimeMillis();
	int instanceNumber;

	static volatile int instanceCount = 0;

	Throwable lastError = null;

	synchronized void addReferences(int cRefs)
	{
		refCount += cRefs;

		if (countZeroTime != -1)
		{
			countZeroTime = 0;
		}
	}

	synchronized void releaseReferences(long cRefs)
	{
		refCount -= cRefs;

		if (refCount == 0)
			releaseResources();

		if (countZeroTime != -1 && refCount == 1 &&
			gracePeriod != 0L)
		{
			countZeroTime = System.currentTimeMillis() + gracePeriod;
		}
	}

	/**
	 * @return lifetime from currentTime in milliseconds
	 */
	synchronized long getRemainingLifetime(long currentTime)
	{
		if (refCount == 0) // already released
		{
			return 120000;
		}
		else if (Config.getObjectIdleMinutes() != 0)
		{
			if (lastUsedTime <
				currentTime - Config.getObjectIdleMinutes() * 60 * 1000)
			{
				releaseReferences(refCount);
				return 120000;
			}

			return lastUsedTime + Config.getObjectIdleMinutes() * 60 * 1000 -
				currentTime;
		}

		return 0; // no idle time set
	}

	private void releaseResources()
	{
		if (dispatchIpid != null)
			ExporterRegistry.removeStubByUuid(dispatchIpid);
		if (containerIpid != null)
			ExporterRegistry.removeStubByUuid(containerIpid);
		if (errorInfoIpid != null)
			ExporterRegistry.removeStubByUuid(errorInfoIpid);
		if (enumIpid != null)
			ExporterRegistry.removeStubByUuid(enumIpid);
		if (auxIpid != null)
			ExporterRegistry.removeStubByUuid(auxIpid);
		if (connectionsEnumIpid != null)
		{
			ExporterRegistry.removeStubByUuid(connectionsEnumIpid);
			// Release the enumerator marshaler
			if (target instanceof ObjectMarshalerProxy)
				((ObjectMarshalerProxy)target)
					.release(connectionsEnumIpid);
		}

		if (interfaceDescs != null)
		{
			for (Enumeration e = interfaceDescs.keys();
				 e.hasMoreElements();)
			{
				Uuid ipid = (Uuid)e.nextElement();
				ExporterRegistry.removeStubByUuid(ipid);
			}
		}

		if (connectionPoints != null)
		{
			for (Enumeration e = connectionPoints.keys();
				 e.hasMoreElements();)
			{
				Uuid ipid = (Uuid)e.nextElement();
				connectionPoints.remove(ipid);
				ExporterRegistry.removeStubByUuid(ipid);
			}
		}

		if (connectionPointsByIid != null)
		{
			for (Enumeration e = connectionPointsByIid.keys();
				 e.hasMoreElements();)
			{
				Uuid ipid = (Uuid)e.nextElement();
				connectionPointsByIid.remove(ipid);
				ExporterRegistry.removeStubByUuid(ipid);
			}
		}

		ExporterRegistry.removeStubById(objectId);

		ExporterRegistry.removeExport(target);
		UnreferencedNotifier.notifyUnreferenced(target);
		target = null;
		this.liaison = null;
	}

	long getLastUsedTime()
	{
		return lastUsedTime;
	}

	void touch()
	{
		lastUsedTime = System.currentTimeMillis();
	}

	ServerObject(Object implementation, Object liaison)
	{
		super(implementation, liaison);

		instanceNumber = instanceCount++;

		addReferences(1);
		synchronized(idLock)
			{ objectId = idCounter++; }

		ExporterRegistry.putStubByUuid(dispatchIpid, this);
		ExporterRegistry.putStubByUuid(containerIpid, this);
		ExporterRegistry.putStubByUuid(errorInfoIpid, this);
		ExporterRegistry.putStubByUuid(enumIpid, this);
		ExporterRegistry.putStubByUuid(connectionsEnumIpid, this);
		ExporterRegistry.putStubById(objectId, this);

		if (gracePeriod != 0L)
			addReferences(1);
	}

	ServerObject(Object implementation, long objectId, Object liaison)
	{
		super(implementation, liaison);

		instanceNumber = instanceCount++;

		this.objectId = objectId;

		ExporterRegistry.putStubByUuid(dispatchIpid, this);
		ExporterRegistry.putStubByUuid(containerIpid, this);
		ExporterRegistry.putStubByUuid(errorInfoIpid, this);
		ExporterRegistry.putStubByUuid(enumIpid, this);
		ExporterRegistry.putStubByUuid(connectionsEnumIpid, this);
		ExporterRegistry.putStubById(objectId, this);

		if (gracePeriod != 0L)
			addReferences(1);
	}

	StdObjRef createStdObjRef()
	{
		StdObjRef objRef = new StdObjRef(objectId,
										 ExporterRegistry.getStartTime(),
										 OxidResolver.getBindings(),
										 dispatchIpid);
		addReferences(objRef.getCPublicRefs());
		return objRef;
	}

	StdObjRef createStdObjRefFor(Uuid ipid)
	{
		StdObjRef objRef = new StdObjRef(objectId,
										 ExporterRegistry.getStartTime(),
										 OxidResolver.getBindings(),
										 ipid);
		addReferences(objRef.getCPublicRefs());
		return objRef;
	}

	AutomationException
		dispatchCall(NDRReader ndrIn, NDRWriter ndrOut,
					 Uuid ipid, int method)
		throws IOException
	{
		if (ipid.equals(containerIpid))
		{
			handleConnectionPointContainerCall(ndrIn, ndrOut, method);
			return null;
		}

		if (connectionPoints.containsKey(ipid))
		{
			handleConnectionPointCall(ndrIn, ndrOut, method, ipid);
			return null;
		}

		if (ipid.equals(dispatchIpid))
		{
			handleIDispatchCall(ndrIn, ndrOut, method);
			return null;
		}

		if (ipid.equals(errorInfoIpid))
		{
			handleSupportErrorInfoCall(ndrIn, ndrOut, method);
			return null;
		}

		if (ipid.equals(enumIpid))
		{
			handleStandardCall(ndrIn, ndrOut, method);
			return null;
		}

		if (ipid.equals(connectionsEnumIpid))
		{
			handleEnumConnectionPointsCall(ndrIn, ndrOut, method, ipid);
			return null;
		}

		return invokeMethod(ndrIn, ndrOut, ipid, method);
	}

	private void handleStandardCall(NDRReader ndrIn, NDRWriter ndrOut, int method)
		throws IOException
	{
		switch (method)
		{
			case 3:
			{
				ndrOut.writeInt32FromLong(1,
									 decodeText(""),
									 decodeText(""));
				ndrOut.writeInt32FromLong(1,
									 decodeText(""),
									 decodeText(""));
				ndrOut.writeInt32FromLong(1,
									 decodeText(""),
									 decodeText(""));
				break;
			}
			case 5:
			{
				ndrOut.writeInt32FromLong(1,
								decodeText(""), decodeText(""));
				ndrOut.writeInt32FromLong(1,
								decodeText(""), decodeText(""));
				ndrOut.writeInt32FromLong(0,
								decodeText(""), decodeText(""));
				break;
			}
			default:
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED,
								 Integer.toString(method)));
				throw new CodedIOException(1745);
			}
		}
	}

	private void handleSupportErrorInfoCall(NDRReader ndrIn, NDRWriter ndrOut, int method)
		throws IOException
	{
		switch (method)
		{
			case 3:
			{
				ndrIn.begin(decodeText(""));
				ndrIn.readUuid(decodeText(""), decodeText(""));
				ndrIn.end();

				ndrOut.begin(decodeText(""));
				ndrOut.writeInt32FromLong(0,
								decodeText(""), decodeText(""));
				ndrOut.end();
				break;
			}
			default:
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED,
								 Integer.toString(method)));
				throw new CodedIOException(1745);
			}
		}
	}

	private void handleConnectionPointCall(NDRReader ndrIn,
										   NDRWriter ndrOut,
										   int method,
										   Uuid ipid)
		throws IOException
	{
		switch (method)
		{
			case 5: // Advise
			{
				invokeAdvise(ndrIn, ndrOut, ipid);
				break;
			}
			case 6: // Unadvise
			{
				invokeUnadvise(ndrIn, ndrOut, ipid);
				break;
			}
			case 7: // EnumConnections
			{
				handleEnumConnections(ndrIn, ndrOut, ipid);
				break;
			}
			default:
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED,
								 Integer.toString(method)));
				throw new CodedIOException(1745);
			}
		}
	}

	private void invokeAdvise(NDRReader ndrIn, NDRWriter ndrOut, Uuid ipid)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		ndrIn.readUInt32(decodeText(""), decodeText(""));
		StdObjRef objRef = new StdObjRef(false, ndrIn);
		ndrIn.end();

		try
		{
			long advise = ((ObjectExporter)connectionPoints.get(ipid)).exportRef(objRef);

			ndrOut.begin(decodeText(""));
			ndrOut.writeInt32FromLong(advise,
				decodeText(""), decodeText(""));
			ndrOut.writeInt32FromLong(0,
								 decodeText(""), decodeText(""));
			ndrOut.end();
		}
		catch (InvocationTargetException ite)
		{
			Log.warn(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, ite));
			ite.getTargetException().printStackTrace();
			throw new RuntimeException(
					Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, ite.getTargetException()));
		}
		catch (Exception iae)
		{
			Log.warn(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, iae));
			iae.printStackTrace();
			throw new RuntimeException(
					Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, iae));
		}
	}

	private void invokeUnadvise(NDRReader ndrIn, NDRWriter ndrOut, Uuid ipid)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		long cookie = ndrIn.readUInt32(decodeText(""), decodeText(""));
		ndrIn.end();

		long result = 0x80020009L;
		try
		{
			((ObjectExporter)connectionPoints.get(ipid)).releaseDispatch(cookie);
			result = 0;
		}
		catch (IllegalAccessException iae)
		{
			Log.warn(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, iae));
			throw new RuntimeException(
					Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, iae));
		}
		catch (InvocationTargetException ite)
		{
			Log.warn(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, ite));
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, ite.getTargetException()));
		}
		finally
		{
			ndrOut.begin(decodeText(""));
			ndrOut.writeInt32FromLong(result,
				decodeText(""), decodeText(""));
			ndrOut.end();
		}
	}

	private void handleEnumConnections(NDRReader ndrIn,
									   NDRWriter ndrOut,
									   Uuid ipid)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		ndrIn.end();

		ndrOut.begin(decodeText(""));
		ndrOut.writeInt32FromLong(
			ndrOut.nextId(),
			decodeText(""), decodeText(""));
		ObjectExporter exporter = (ObjectExporter)connectionPoints.get(ipid);

		ObjectMarshalerProxy pointerProxy =
			new ObjectMarshalerProxy(exporter);

		StdObjRef ref = ExporterRegistry
			.marshal(pointerProxy,
					 ComConstants.IID_IENUM_CONNECTIONS, null);
		ref.write(ndrOut,
			ComConstants.IID_IENUM_CONNECTIONS, false);

		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));
		ndrOut.end();
	}

	private void handleEnumConnectionPointsCall(NDRReader ndrIn,
												NDRWriter ndrOut,
												int method,
												Uuid ipid)
		throws IOException
	{
		switch (method)
		{
			case 3:
			{
				enumerateConnections(ndrIn, ndrOut, ipid);
				break;
			}
			default:
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED,
								 Integer.toString(method)));
				throw new CodedIOException(1745);
			}
		}
	}

	private void enumerateConnections(NDRReader ndrIn,
									  NDRWriter ndrOut,
									  Uuid ipid)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		long requested = ndrIn.readUInt32(decodeText(""), decodeText(""));
		ObjectMarshalerProxy enumerator = (ObjectMarshalerProxy)this.target;
		ndrIn.end();

		if (requested < 0 || requested > Integer.MAX_VALUE)
			throw new CodedIOException(0x8001FFFFL);

		long[] connectionIds = new long[(int)requested];
		StdObjRef[] refs = new StdObjRef[(int)requested];
		int fetched = enumerator.fetchConnections(ipid, connectionIds, refs);

		ndrOut.begin(decodeText(""));
		ndrOut.writeInt32FromLong(requested,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong((long)fetched,
			decodeText(""), decodeText(""));

		// Each connection is written as two values
		for (int i = 0; i < fetched; i++)
		{
			ndrOut.writeInt32FromLong(connectionIds[i],
				decodeText(""), decodeText(""));
			ndrOut.writeInt32FromLong(connectionIds[i],
				decodeText(""), decodeText(""));
		}

		for (int i = 0; i < fetched; i++)
		{
			if (refs[i] != null)
				refs[i].forInterface(ComConstants.IID_IUNKNOWN, null)
					.write(ndrOut, ComConstants.IID_IUNKNOWN, false);
		}

		ndrOut.writeInt32FromLong((long)fetched,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(fetched == requested ? 0L : 1L,
			decodeText(""), decodeText(""));
		ndrOut.end();
	}

	private void handleConnectionPointContainerCall(NDRReader ndrIn,
													NDRWriter ndrOut,
													int method)
		throws IOException
	{
		switch (method)
		{
			case 4: // FindConnectionPoint
			{
				findConnectionPoint(ndrIn, ndrOut);
				break;
			}
			default:
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED,
								 Integer.toString(method)));
				try
					{ throw new Exception(); }
				catch (Exception ex)
				{
					ex.printStackTrace();
					throw new CodedIOException(1745);
				}
			}
		}
	}

	private void findConnectionPoint(NDRReader ndrIn, NDRWriter ndrOut)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		Uuid iid = ndrIn.readUuid(
			decodeText(""), decodeText(""));
		ndrIn.end();

		ObjectExporter exporter = (ObjectExporter)connectionPointsByIid.get(iid);

		if (exporter == null)
		{
			// Find the connection point interface name
			String interfaceName = getInterfaceName(iid);

			// Find the class for the connection point
			java.lang.Class pointClass = findConnectionPointClass(interfaceName);

			// Find the registration method
			Method registrationMethod = findRegistrationMethod(interfaceName,
					resolveSinkType(pointClass));

			// Find the unregistration method
			Method unregistrationMethod =
				findUnregistrationMethod(registrationMethod);

			if (registrationMethod != null &&
				unregistrationMethod != null)
			{
				// Create the connection point's IPID
				Uuid pointIpid = new Uuid();
				ExporterRegistry.putStubByUuid(pointIpid, this);

				try
				{
					if (pointClass != null)
						exporter =
							new ObjectExporter(target,
									registrationMethod,
									unregistrationMethod,
									pointClass,
									pointIpid,
									iid);
					else
					{
						Class[] pars = registrationMethod.getParameterTypes();
						String className = pars[0].getName();

						exporter =
							new ObjectExporter(target,
									registrationMethod,
									unregistrationMethod,
									className,
									pointIpid,
									iid);
					}

					// Save the connection point.
					connectionPoints.put(pointIpid, exporter);
					connectionPointsByIid.put(iid, exporter);
				}
				catch (ClassNotFoundException cnfe) { ExporterRegistry.removeStubByUuid(pointIpid); }
				catch (NoSuchMethodException nsme) { ExporterRegistry.removeStubByUuid(pointIpid); }
			}
		}

		if (exporter != null)
		{
			Uuid pointIpid = (Uuid)exporter.getIpid();
			ndrOut.begin(decodeText(""));
			ndrOut.writeInt32FromLong(ndrOut.nextId(),
				decodeText(""), decodeText(""));
			StdObjRef objRef = createStdObjRefFor(pointIpid);
			objRef.write(ndrOut,
				ComConstants.IID_ICONNECTION_POINT, false);
			ndrOut.writeInt32FromLong(0,
				decodeText(""), decodeText(""));
			ndrOut.end();
		}
		else
		{
			Log.warn(Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));

			ndrOut.begin(decodeText(""));
			ndrOut.writeInt32FromLong(0,
				decodeText(""), decodeText(""));
			ndrOut.writeInt32FromLong(-2147220992L,
				decodeText(""), decodeText(""));
			ndrOut.end();
		}
	}

	StdObjRef getInterfacePointer(Uuid iid)
	{
		if (iid.equals(ComConstants.IID_IENUM_CONNECTIONS) &&
			target instanceof ObjectMarshalerProxy)
		{
			return createStdObjRefFor(connectionsEnumIpid);
		}
		else if (iid.equals(ComConstants.IID_ICONNECTION_POINT_CONTAINER))
			return createStdObjRefFor(containerIpid);
		else if (iid.equals(ComConstants.IID_IDISPATCH))
			return createStdObjRefFor(dispatchIpid);
		else if (iid.equals(ComConstants.IID_IUNKNOWN))
			return createStdObjRefFor(dispatchIpid);
		else if (iid.equals(ComConstants.IID_ISUPPORT_ERROR_INFO))
			return createStdObjRefFor(errorInfoIpid);
		else if (iid.equals(ComConstants.IID_VB_COLLECTION))
		{
			Collectionable col = _CollectionProxy.findCollectionable(target);

			if (col != null)
			{
				Uuid ipid = new Uuid();
				ExporterRegistry.putStubByUuid(ipid, this);

				interfaceDescs.put(ipid,
					_CollectionProxy.interfaceDesc);

				addIntermediary(iid, col);

				return createStdObjRefFor(ipid);
			}
			return null;
		}
		else if (iid.equals(ComConstants.IID_IENUM_VARIANT))
		{
			if (target instanceof EnumerationWrapper)
			{
				Uuid ipid = new Uuid();
				ExporterRegistry.putStubByUuid(ipid, this);

				interfaceDescs.put(ipid,
					InterfaceDesc.forIid(ComConstants.IID_IENUM_VARIANT));

				return createStdObjRefFor(ipid);
			}
			return null;
		}
		else
		{
			prepareInterface(iid);

			InterfaceDesc id = InterfaceDesc.forIid(iid);

			if (id != null)
			{
				if (id.targetClass.isInstance(target))
				{
					Uuid ipid = new Uuid();
					ExporterRegistry.putStubByUuid(ipid, this);

					interfaceDescs.put(ipid, id);

					return createStdObjRefFor(ipid);
				}
				else
				{
					Log.warn(Messages.translate(Messages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, target, id.targetClass));

					return null;
				}
			}
		}

		Log.warn(Messages.translate(Messages.INTERFACE_IS_NULL, iid));
		return null;
	}

	void registerInterface(Uuid objRefIPID, Uuid iid)
	{
		ExporterRegistry.putStubByUuid(objRefIPID, this);
		interfaceDescs.put(objRefIPID, InterfaceDesc.forIid(iid));
	}

	private AutomationException invokeMethod(NDRReader ndrIn,
											 NDRWriter ndrOut,
											 Uuid ipid,
											 int method)
		throws IOException
	{
		MemberDesc memberDesc = null;

		try
		{
			// Get the InterfaceDesc for this interface (ipid)
			InterfaceDesc idesc =
				(InterfaceDesc)interfaceDescs.get(ipid);

			if (idesc == null)
			{
				Object[] pars = { Integer.toString(method), ipid, this };
				Log.log(Log.LEVEL_WARN,
					Messages.translate(
						Messages.CALL_METHOD_ON_NONEXISTANT_IPID,
						pars));

				throw new CodedIOException(1745);
			}

			if (idesc.methodTable == null && method <= 6 &&
				(idesc.firstSlot == 7 ||
				 idesc.dispatchMembers == null))
			{
				handleIDispatchCall(ndrIn, ndrOut, method);
				return null;
			}

			memberDesc = idesc.getMember(method);

			Marshaller marshaller =
				new Marshaller(memberDesc);
			Object[] arguments = marshaller.readInParameters(ndrIn);
			Object returnValue = null;

			// Execute the method
			AutomationException error = null;
			try
				{ returnValue = invokeMember(
						idesc,
						method,
						arguments); }
			catch (AutomationException ae)
			{
				error = ae;
			}

			marshaller.writeOutParameters(ndrOut, returnValue);

			if (error == null)
				ndrOut.writeInt32FromLong(0,
					decodeText(""), decodeText(""));
			else if (error instanceof AutomationException)
			{
				ndrOut.writeInt32FromLong(((AutomationException)error).getCode(),
					decodeText(""), decodeText(""));
				return AutomationException.wrap(error);
			}
			else
			{
				ndrOut.writeInt32FromLong(0x80010105L,
					decodeText(""), decodeText(""));
				return AutomationException.wrap(error);
			}
		}
		catch (CodedIOException cioex)
			{ throw cioex; }
		catch (Throwable ex)
		{
			Log.warn(Messages.translate(Messages.UNEXPECTED_ERROR_INVOKING, ex, memberDesc));
			Log.printStackTrace(ex);
			ex.printStackTrace();
			throw new CodedIOException(0x8001FFFFL);
		}
		return null;
	}

	private void handleIDispatchCall(NDRReader ndrIn,
									 NDRWriter ndrOut,
									 int method)
		throws IOException
	{
		switch (method)
		{
			case 3:
			{
				handleGetTypeInfoCount(ndrIn, ndrOut);
				break;
			}
			case 4:
			{
				handleGetTypeInfo(ndrIn, ndrOut);
				break;
			}
			case 5: // GetIDsOfNames
			{
				handleGetIDsOfNames(ndrIn, ndrOut);
				break;
			}
			case 6: // Invoke
			{
				handleInvoke(ndrIn, ndrOut);
				break;
			}
			default:
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(method), this));
				throw new CodedIOException(1745);
			}
		}
	}

	private void handleGetTypeInfoCount(NDRReader ndrIn, NDRWriter ndrOut)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		ndrIn.end();

		ndrOut.begin(decodeText(""));
		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(0x80004001L,
			decodeText(""), decodeText(""));
		ndrOut.end();
	}

	private void handleGetTypeInfo(NDRReader ndrIn, NDRWriter ndrOut)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		ndrIn.readUInt32(decodeText(""), decodeText(""));
		ndrIn.readUInt32(decodeText(""), decodeText(""));
		ndrIn.end();

		ndrOut.begin(decodeText(""));
		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(0x8002000BL,
			decodeText(""), decodeText(""));
		ndrOut.end();
	}

	private void handleGetIDsOfNames(NDRReader ndrIn,
								 NDRWriter ndrOut)
		throws IOException
	{
		String item = null;
		int lcid = -1;
		long HRESULT = 0x80020006L;

		ndrIn.begin(decodeText(""));
		ndrIn.readUuid(decodeText(""), decodeText(""));
		long cNames = ndrIn.readUInt32(decodeText(""), decodeText(""));
		if (cNames == 1)
		{
			ndrIn.readUInt32(decodeText(""), decodeText(""));
			ndrIn.readUInt32(decodeText(""), decodeText(""));
			ndrIn.readUInt32(decodeText(""), decodeText(""));
			ndrIn.readUInt32(decodeText(""), decodeText(""));
			item = ndrIn.readString(decodeText("")).toUpperCase();
			ndrIn.readUInt32(decodeText(""), decodeText(""));
			lcid = (int)ndrIn.readUInt32(decodeText(""), decodeText(""));
			ndrIn.end();

			lcid = getIdOfName(item);

			if (lcid != -1)
			{
				HRESULT = 0;
			}
			else
			{
				Log.log(Log.LEVEL_WARN,
					Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, item));
			}
		}
		else
		{
			lcid = 0;
			HRESULT = 0x80020007L;
			Log.log(Log.LEVEL_WARN,
				Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
		}

		ndrOut.begin(decodeText(""));
		ndrOut.writeInt32FromLong(1,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(lcid, decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(HRESULT,
			decodeText(""), decodeText(""));
		ndrOut.end();
	}

	private void handleInvoke(NDRReader ndrIn, NDRWriter ndrOut)
		throws IOException
	{
		int stage = -1;
		Variant[] varRefs = null;
		Object target = this.target;

		try
		{
			int dispatchId;

			ndrIn.begin(decodeText(""));
			dispatchId = ndrIn.readInt32(decodeText(""), decodeText(""));

			Uuid iid = ndrIn.readUuid(decodeText(""), decodeText(""));
			long lcid = ndrIn.readUInt32(decodeText(""), decodeText(""));
			long flags = ndrIn.readUInt32(
				decodeText(""), decodeText(""));

			int[] pos = new int[1];
        		Variant[] vs =
				readInvokeArgs(ndrIn,
					flags, pos);
			int maxArguments = vs.length;
			int namedArgCount = pos[0];
			int[] argumentIndices = readArgIndices(ndrIn, namedArgCount);
			int varRefCount = (int)ndrIn.readUInt32(decodeText(""),
											   decodeText(""));
			if (varRefCount < 0)
				throw new CodedIOException(0x8001FFFFL);
			int[] varRefIndices = new int[varRefCount];
			varRefs =
				readVarRefs(ndrIn, vs, varRefIndices);

        		copyOutArgs(vs, argumentIndices, flags);
			Variant returnValue =
				performIDispatchInvoke(
					dispatchId, flags, vs);

			for (int i = 0; i < varRefCount; i++)
        		{
				if (vs[vs.length - varRefIndices[i] - 1] == null)
				{
					varRefs[i] = null;
				}
        		}

			writeInvokeResult(ndrOut, null, returnValue, varRefs);
		}
		catch (AutomationException ex)
		{
			writeInvokeResult(ndrOut, ex, null, varRefs);
			return;
		}
		catch (Throwable t)
		{
			Log.warn(Messages.translate(Messages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(stage), t));
			t.printStackTrace();
			throw new CodedIOException(0x8001FFFFL);
		}
	}

	private Variant[] readInvokeArgs(NDRReader ndrIn,
									 long flags,
									 int[] pos)
		throws IOException
	{
		ndrIn.begin(decodeText(""));
		ndrIn.readUInt32(
			decodeText(""), decodeText(""));
		ndrIn.readUInt32(
			decodeText(""), decodeText(""));
		long parameterCount = ndrIn.readUInt32(decodeText(""),
											   decodeText(""));
		if (parameterCount < 0 || parameterCount > Integer.MAX_VALUE)
			throw new CodedIOException(0x8001FFFFL);
		int parameters = (int)parameterCount;

		Variant[] vs = new Variant[parameters];

		pos[0] = (int)ndrIn.readUInt32(decodeText(""),
											   decodeText(""));

		ndrIn.readUInt32(decodeText(""), decodeText(""));

		for (int i = 0; i < parameters; i++)
		{
			ndrIn.readFixedString(4, decodeText(""));
		}

		int i = parameters - 1;
		for (; i >= 0; i--)
		{
			ndrIn.align(8);

			vs[i] = new Variant(decodeText("") + i);
			vs[i].read(ndrIn);
		}

		if (ndrIn.paddingFor(8) >= 4)
			ndrIn.align(4);
		else
			ndrIn.align(8);

		ndrIn.end();

		return vs;
	}

	int[] readArgIndices(NDRReader ndrIn, int namedArgCount)
		throws IOException
	{
		if (namedArgCount == 0)
			return null;

		if (namedArgCount < 0)
			throw new CodedIOException(0x8001FFFFL);

		int[] indices = new int[namedArgCount];

		ndrIn.readUInt32(
			decodeText(""), decodeText(""));

		for (int i = 0; i < namedArgCount; i++)
			indices[i] = (int)ndrIn.readUInt32(
				decodeText(""), decodeText(""));
		return indices;
	}

	void copyOutArgs(Variant[] vs, int[] argumentIndices,
							 long flags)
	{
		if (argumentIndices == null) return;

		Variant[] temp = new Variant[vs.length];

		for (int i = 0; i < vs.length; i ++)
		{
			temp[i] = vs[i];
			vs[i] = null;
		}

		if ((flags & 4L) != 0 &&
			argumentIndices.length == 1)
		{
			argumentIndices[0] = 0;
		}

		for (int i = 0; i < argumentIndices.length; i++)
		{
			int source = vs.length - i - 1;
			if (source < 0 || argumentIndices[i] < 0 ||
				argumentIndices[i] >= vs.length)
				throw new IllegalArgumentException(
					Integer.toString(argumentIndices[i]));
			vs[argumentIndices[i]] = temp[source];
		}
	}

	private Variant[] readVarRefs(NDRReader ndrIn,
									 Variant[] vs,
          int[] varRefIndices)
		throws IOException
	{
		ndrIn.readUInt32(decodeText(""), decodeText(""));

		for (int i = 0; i < varRefIndices.length; i ++)
		{
			varRefIndices[i] =
				(int)ndrIn.readUInt32(decodeText(""),
					decodeText("") + i + "");
			if (varRefIndices[i] < 0 ||
				varRefIndices[i] >= vs.length)
				throw new CodedIOException(0x8001FFFFL);
		}

		ndrIn.readUInt32(decodeText(""), decodeText(""));

		Variant[] varRefs =
			new Variant[varRefIndices.length];

		if (varRefIndices.length > 0)
		{
			if (!ndrIn.readFixedString(4,
						 decodeText("")).equals(decodeText("")))
				ndrIn.readFixedString(4, decodeText(""));

			for (int i = 1; i < varRefIndices.length; i++)
			{
				ndrIn.readFixedString(4, decodeText(""));
			}
		}

		for (int i = 0; i < varRefIndices.length; i ++)
		{
			ndrIn.align(8);

			int position = vs.length - varRefIndices[i] - 1;
			Variant var = new Variant(decodeText("") + position);
			varRefs[i] = var;
			vs[position] = var;
			var.read(ndrIn);
		}
		return varRefs;
	}

	void writeInvokeResult(NDRWriter ndrOut,
								   AutomationException error,
								   Variant result,
								   Variant[] vs)
		throws IOException
	{
		ndrOut.begin(decodeText(""));

		// write result Variant
		ndrOut.writeReferentId(decodeText(""),
					  decodeText(""));
		ndrOut.writeInt32FromLong(1,
			decodeText(""), decodeText(""));
		if (result == null)
		{
			Variant.writeEmpty(ndrOut);
		}
		else
			result.write(ndrOut);
		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));

		ndrOut.writeReferentId(decodeText(""),
			decodeText(""));

		long errorCode = 0;
		String errorSource = null;
		String errorHelpFile = null;
		String errorDescription = null;

		if (error != null)
		{
			errorCode = error.getCode();
			errorDescription = error.getDescription();
			errorSource = error.getSource();
			errorHelpFile = decodeText("");
		}

		// begin ExcepInfo
		ndrOut.begin(decodeText(""));
		ndrOut.writeInt16Logged(0,
			decodeText(""), decodeText(""));
		 ndrOut.writeInt16Logged(0,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));
		ndrOut.writeInt32FromLong(errorCode,
			decodeText(""), decodeText(""));
		ndrOut.writeBstr(errorSource,
			decodeText(""));
		ndrOut.writeBstr(errorDescription,
			decodeText(""));
		ndrOut.writeBstr(errorHelpFile,
			decodeText(""));
		//end ExcepInfo
		ndrOut.end();

		ndrOut.writeInt32FromLong(0,
			decodeText(""), decodeText(""));

		if (vs != null && vs.length > 0)
		{
			ndrOut.writeInt32FromLong(vs.length,
				decodeText(""), decodeText(""));

			for (int i = 0; i < vs.length; i++)
			{
				if (vs[i] != null &&
					(vs[i].getVT() != 9 ||
					vs[i].getVARIANT() != null) &&
					(vs[i].getVT() != 13 ||
					vs[i].getVARIANT() != null))
				{
					ndrOut.writeReferentId(
						decodeText(""),
						decodeText(""));
				}
				else
				{
					ndrOut.writeInt32FromLong(0,
						decodeText(""), decodeText(""));
				}
			}
			ndrOut.writePadding(8);
			for (int i = 0; i < vs.length; i++)
			{
				if (vs[i] != null &&
					(vs[i].getVT() != 9 ||
					 vs[i].getVARIANT() != null) &&
					(vs[i].getVT() != 13 ||
					 vs[i].getVARIANT() != null))
				{
					vs[i].write(ndrOut);
				}
			}
		}
		else
		{
			ndrOut.writeInt32FromLong(0,
				decodeText(""), decodeText(""));
		}

		ndrOut.writeInt32FromLong(errorCode,
			decodeText(""), decodeText(""));

		ndrOut.end();
	}

	void releaseReferences()
	{
		releaseReferences(1);
	}

	void disconnect()
	{
		releaseReferences(refCount);
	}

	private byte[] marshalReleaseReply(long refCount) throws IOException
	{
		NDRWriter ndr = new NDRWriter(true, null);

		ndr.writeAlignedInt64Logged(refCount, null, null);

		return ndr.getBytes();
	}

	protected void finalize()
	{
		target = null;
	}

    private static String decodeText(String text)
    {
        char[] chars = text.toCharArray();

        for (int index = 0, length = chars.length; index < length; index++)
        {
	    char current = chars[index];
	    char key = '\u0000';

            switch (index % 5)
            {
            case 0:
                key=  ',';
                break;
            case 1:
                key=  'C';
                break;
            case 2:
                key=  '\u001b';
                break;
            case 3:
                key=  'l';
                break;
            default:
                key=  'w';
            }

            chars[index] = (char)(current ^ key);
        }

        return new String(chars);
    }
}
