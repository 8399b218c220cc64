package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client side view of a remote OXID resolver. There is one instance per
 * resolver address; it tracks the oids held on that machine, keeps them
 * alive by pinging, and performs remote activation.
 */
final class RemoteOxidResolver implements Executable
{
	/**
	 * Period of execute. It flushes batched references on every run but pings only once
	 * PING_INTERVAL_MS has passed, so a ping goes out 120 to 130 seconds after the previous one.
	 */
	private static final int SCHEDULE_PERIOD_MS = 10000;

	private NetworkAddress endpoint;

	/**
	 * Lowered by remoteActivate when a server reports a smaller minor version; every instance
	 * created afterwards starts from it.
	 */
	static int minorVersionCap = 4;
	/**
	 * When false, instances are never scheduled, so execute does not run from here and nothing is
	 * flushed or pinged.
	 */
	static boolean useScheduler = Dispatch.isSchedulerEnabled();

	/** a static table of exporters, keyed by NetworkAddress */
	private static Hashtable exporters = new Hashtable();

	private Object lock = new Object();

	/**
	 * Entries keyed by a Long of the id given to getOrCreateObject; there is one entry per id.
	 */
	private Hashtable oidTable = new Hashtable();

	int majorVersion = 5;
	int minorVersion = 4;
	private static boolean shuttingDown = false;

	/**
	 * Zero makes the first execute ping at once, since now minus zero exceeds the interval.
	 */
	long lastPingMillis = 0L;
	private static final long PING_INTERVAL_MS = 2 * 60L * 1000L; // every 2 minutes

	/**
	 * The oids the server was last told about; set only once a first ping set succeeds.
	 */
	private Vector activeSet;
	/**
	 * Zero means the server holds no ping set yet. A failed ping resets it to zero, so the next
	 * ping starts over with the full set.
	 */
	private long setId = 0;
	private int sequenceNo;

	NetworkAddress getBinding()
	{
		return endpoint;
	}

	/**
	 * Returns a string representing this exporter instance.
	 * 
	 * @return a string representing this exporter instance.
	 */
	public String toString()
	{
		return Messages.translate(Messages.REM_OXID_RESOLVER_TO_STRING, endpoint);
	}

	private RemoteOxidResolver(NetworkAddress na)
	{
		endpoint = na;
		minorVersion = minorVersionCap;
	}

	static void printTo(PrintStream ps)
	{
	}

	/**
	 * If necessary, add an exporter to the static list, then return it
	 */
	static synchronized RemoteOxidResolver getInstance(NetworkAddress na, AuthInfo authInfo) throws IOException
	{
		// Synchronized on the class, so callers for the same address share one instance, which is
		// scheduled only once, when created.
		RemoteOxidResolver result = (RemoteOxidResolver) exporters.get(na);
		if (result == null)
		{
			result = new RemoteOxidResolver(na);
			if (useScheduler)
				Dispatch.getScheduler().executeRepeatedly(result, SCHEDULE_PERIOD_MS);
			exporters.put(na, result);
		}

		return result;
	}

	/**
	 * If necessary, add an exporter for the given host to the static list, then return it
	 */
	static synchronized RemoteOxidResolver getInstanceByAddress(String network) throws IOException
	{
		if (network.indexOf("") == -1)
		{
			try
			{
				network = InetAddress.getByName(network).getHostAddress();
			}
			catch (Throwable t)
			{ /* NO CODE */
			}
			network += xorDecode("");
		}

		// An address with the single TCP binding; an instance already stored for an equal address
		// is reused.
		NetworkAddress na = new NetworkAddress();

		na.addBinding(NetworkAddress.TOWER_NCACN_IP_TCP, network);
		RemoteOxidResolver result = (RemoteOxidResolver) exporters.get(na);

		if (result == null)
		{
			result = new RemoteOxidResolver(na);
			if (useScheduler)
				Dispatch.getScheduler().executeRepeatedly(result, SCHEDULE_PERIOD_MS);

			exporters.put(na, result);
		}

		return result;
	}

	/**
	 * Get an oid entry, creating it if necessary
	 */
	synchronized OidEntry getOrCreateObject(long oid) throws IOException
	{
		Long key = new Long(oid);
		OidEntry entry = (OidEntry) oidTable.get(key);

		if (entry != null)
			return entry;
		else
		{
			entry = new OidEntry(oid, this);
			oidTable.put(key, entry);
			return entry;
		}
	}

	/**
	 * Remove an oid
	 */
	synchronized void removeObject(long oid)
	{
		Long key = new Long(oid);

		oidTable.remove(key);
	}

	void updateRemoteOids(OidEntry entry, AuthInfo authInfo) throws IOException
	{
		/* find input channel using info from this exporter */
		ResolveRequest resolve = new ResolveRequest(entry.getExporterId());
		// The resolver is asked for the exporter's bindings and its RemUnknown IPID, which then
		// replace those in the entry.
		RpcChannel input = RpcChannel.forAddress(endpoint, ComConstants.IID_IOXID_RESOLVER, authInfo);
		resolve.invoke(input, null, 0, ComConstants.IID_IOXID_RESOLVER);

		/* update the entry with the resolved binding */
		entry.setEndpoint(resolve.getRemUnknownIpid(), resolve.getStringBindings());
	}

	/**
	 * Get an oid entry, creating it if necessary, and populate it with the given fields
	 */
	synchronized OidEntry getOrCreateObjectWithIpid(long oid, Uuid ipid, NetworkAddress resolverAddress)
	{
		Long key = new Long(oid);
		OidEntry entry = (OidEntry) oidTable.get(key);

		// An existing entry keeps its own ipid and resolver address; the arguments are used only
		// for a new entry.
		if (entry != null)
			return entry;
		else
		{
			entry = new OidEntry(oid, ipid, resolverAddress);
			oidTable.put(key, entry);
			return entry;
		}
	}

	int getMajorVersion()
	{
		return majorVersion;
	}

	int getMinorVersion()
	{
		return minorVersion;
	}

	/**
	 * ask the remote machine to create objects
	 */
	StdObjRef remoteActivate(Uuid clsid, Uuid iid, AuthInfo authInfo) throws IOException, AutomationException
	{
		// find default channel and invoke
		RpcChannel input = RpcChannel.forAddress(endpoint, ComConstants.IID_IOXID_RESOLVER, authInfo);

		ActivationRpc act = new ActivationRpc(clsid, iid);
		act.setVersion(majorVersion, 1 /* minor version */);
		act.invoke(input, null, 0, ComConstants.IID_IREMOTE_ACTIVATION);

		// adjust minor version down to support compatible response from remote server
		if (act.serverMinorVersion < minorVersion)
		{
			// The minor version only ever goes down, to what the server reports. For example, a
			// cap of 4 and a server at 1 leave both this instance and the static cap at 1.
			minorVersion = act.serverMinorVersion;

			// prevent subsequently created exporters from advertising an unsupported
			// version.
			minorVersionCap = minorVersion;
		}

		// look up network address.
		NetworkAddress resolverAddress = act.getStdObjRef().getResolverAddress();

		// From now on, channels for the returned resolver address connect to the address used for
		// activation.
		RpcChannel.register(resolverAddress, endpoint);

		// The resolver named in the reply takes this instance's versions. Its entry for the
		// returned OXID gets the RemUnknown IPID and bindings from the reply.
		RemoteOxidResolver resolver = getInstance(resolverAddress, authInfo);
		resolver.endpoint = resolverAddress;
		resolver.majorVersion = majorVersion;
		resolver.minorVersion = minorVersion;
		resolver.getOrCreateObject(act.getOxid()).setEndpoint(act.getRemUnknownIpid(), act.getNetworkAddress());

		return act.getStdObjRef();
	}

	// Methods for tracking shuttingDown state of all resolvers, and tracked objects.

	/**
	 * Mark DCOM as shutting down and release the objects of every exporter
	 */
	static void shutdownAll()
	{
		// The flag is set before any release, so the whole shutdown sees it.
		shuttingDown = true;

		Enumeration e = exporters.elements();
		while (e.hasMoreElements())
			((RemoteOxidResolver) e.nextElement()).shutdownObjects();
	}

	/**
	 * Release all objects in table (done during shutdown)
	 */
	private void shutdownObjects()
	{
		shuttingDown = true;
		Enumeration objects = oidTable.elements();
		while (objects.hasMoreElements())
			((OidEntry) objects.nextElement()).releaseAll();
	}

	// //////////////////////////
	// Pinging
	// //////////////////////////

	/**
	 * Flush the batched reference changes of all objects, and ping the remote
	 * resolver when the ping interval has passed.
	 */
	public void execute()
	{
		// Batched reference changes are flushed on every run, before the interval check, so they
		// never wait for a ping.
		Enumeration objects = oidTable.elements();
		while (objects.hasMoreElements())
			((OidEntry) objects.nextElement()).flushBatchedRefs();

		long now = System.currentTimeMillis();
		if ((now - lastPingMillis) < PING_INTERVAL_MS)
			return;
		lastPingMillis = now;

		pingRemoteObjects();
	}

	/**
	 * Create or continue a ping set.
	 * A ping set has an identifier supplied by the server. The first ping
	 * set sent to a remote machine must give a setId of zero. The server creates
	 * a setId value which must be used for subsequent ping sets.<p>
	 * A ping set can be thought of as the set of active OID's. At the same time
	 * the previous ping set was sent, the set of OID's which are alive at
	 * the time of this ping set may be different. The add and remove sets
	 * represent the differences.
	 */
	private void pingRemoteObjects()
	{
		/* first collect the current set of oids */
		Vector current = new Vector();
		Enumeration objects = oidTable.elements();
		while (objects.hasMoreElements())
			((OidEntry) objects.nextElement()).collectKeysNotIn(current);

		/* if setId is zero, it means we need to create one */
		if (setId == 0)
		{
			// With no oids nothing is sent and setId stays zero, so the next ping tries again.
			if (current.size() == 0)
				return;

			/*
			 * create a super ping set which doesn't remove any refs.
			 */
			PingSet init = new PingSet(current, new Vector(), setId, sequenceNo++);
			try
			{
				init.invoke(RpcChannel.forAddress(endpoint, ComConstants.IID_IOXID_RESOLVER, null), null, 0,
						ComConstants.IID_IOXID_RESOLVER);

				if (init.hresult != 0L)
					throw new AutomationException(init.hresult);

				// The set and its server id are kept only when the call succeeds. After an
				// IOException both stay unset and the next ping sends the full set again.
				activeSet = current;
				setId = init.getPingId();
			}
			catch (IOException io)
			{
				Log.warn(Messages.translate(Messages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, io));
			}

			return;
		}
		else
		{
			/* work out which oids were added and removed since the last ping */
			Vector added = new Vector();
			Vector remove = new Vector();

			Enumeration newSet = current.elements();
			while (newSet.hasMoreElements())
			{
				Object oid = newSet.nextElement();
				// Both differences are taken against activeSet. For example, active {1,2} and
				// current {2,3} give added {3} and remove {1}.
				if (!activeSet.contains(oid))
					added.addElement(oid);
			}

			Enumeration oldSet = activeSet.elements();
			while (oldSet.hasMoreElements())
			{
				Object oid = oldSet.nextElement();
				if (!current.contains(oid))
					remove.addElement(oid);
			}

			/*
			 * if there are no changes, just send a simple ping 
			 */
			if (added.size() == 0 && remove.size() == 0)
			{
				// Nothing is sent while both the set and its changes are empty.
				if (activeSet.size() != 0)
				{
					Rpc simpleping = new SimplePing(setId);
					try
					{
						simpleping.invoke(RpcChannel.forAddress(endpoint, ComConstants.IID_IOXID_RESOLVER, null), null,
								0, ComConstants.IID_IOXID_RESOLVER);
					}
					catch (IOException io)
					{
						// A failed simple ping drops the set id, so the next ping builds a new set
						// from every current oid.
						setId = 0;
						Log.warn(Messages.translate(Messages.ERROR_PERFORMING_SIMPLE_PING, this, io));
					}
				}
				return;
			}

			// else send a complex ping

			PingSet update = new PingSet(added, remove, setId, sequenceNo++);
			try
			{
				/* add objects */
				Enumeration newEntries = added.elements();
				// activeSet takes the changes before the call, so after a failure it already holds
				// them; the zero setId then makes the next ping resend every oid.
				while (newEntries.hasMoreElements())
					activeSet.addElement(newEntries.nextElement());

				/* remove objects */
				Enumeration oldEntries = remove.elements();
				while (oldEntries.hasMoreElements())
					activeSet.removeElement(oldEntries.nextElement());

				update.invoke(RpcChannel.forAddress(endpoint, ComConstants.IID_IOXID_RESOLVER, null), null, 0,
						ComConstants.IID_IOXID_RESOLVER);

				if (update.hresult != 0L)
				{
					setId = 0;
					throw new AutomationException(update.hresult);
				}
			}
			catch (IOException io)
			{
				setId = 0;
				Log.warn(Messages.translate(Messages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, io));
			}
		}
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
			int keyIndex = (i % 5);

			int key;
			switch (keyIndex)
			{
			case 0:
				key = 0x7f;
				break;
			case 1:
				key = 0x73;
				break;
			case 2:
				key = 0x4a;
				break;
			case 3:
				key = 0x60;
				break;
			default:
				key = 0x73;
			}
			char keyChar = (char) key;
			chars[i] ^= keyChar;
		}
		return new String(chars);
	}
}
