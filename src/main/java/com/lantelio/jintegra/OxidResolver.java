package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the requests of the IOXIDResolver interface and keeps the
 * ping sets of the clients.
 */
final class OxidResolver
{
    /**
     * Uuid of this service.
     */
    private static final Uuid resolverUuid =
                                  new Uuid(decode(""));

    static boolean initialized = false;

    static boolean ready = false;

    /**
     * Instance of this class.
     */
    static OxidResolver instance = new OxidResolver();

    int localSeed = 117669;

    /**
     * Bindings to the local machine.
     */
    private static NetworkAddress bindings;

    /**
     * Registry of the exported objects, built on the local bindings.
     */
    static ExporterRegistry objectTable;

    /**
     * Ping sets, each a <code>Vector</code> of object ids, keyed by set id.
     */
    private static Hashtable pendingSets;

    /**
     *  OXID accepted in addition to the registry's own.
     */
    static final long localOxid = 7021788454466775370L;

    /**
     *  Uuid generated when this class is loaded.
     */
    static Uuid localUuid;

    private static Hashtable seenSets;

    /**
     * Get the list of string bindings
     */
    static NetworkAddress getBindings()
    {
        return bindings;
    }

    /**
     * Does nothing.
     */
    static void setLogStream(java.io.PrintStream ps)
    {
        
    }

    /**
     * Build the local bindings from the string bindings of
     * <code>SpiConnectionHandler</code>.
     */
    static
    {
		int i;
		// build NetworkAddress list
		SpiConnectionHandler.initialize(-1);
		bindings = new NetworkAddress();
		String [] ips = SpiConnectionHandler.getStringBindings();
		
		for (i = 0; i < ips.length; i++)
		{
			bindings.addStringBinding(NetworkAddress.TOWER_NCACN_IP_TCP, ips[i]);
		}

		bindings.addSecurityBinding(10, 65535, "");
		bindings.addSecurityBinding(0, 0, "");

        objectTable = new ExporterRegistry(bindings);
        pendingSets = new Hashtable();
        localUuid = new Uuid();
        seenSets = new Hashtable();
    }

    /**
     * Construct an OxidResolver instance.
     */
    private OxidResolver()
    {
    }

    /**
	 * Handle one of the methods of the IOXIDResolver interface.
     * @param  con The connection the request came on.
     * @param  reader The stream containing the request.
     * @param  opnum The method number.
     * @param  callId The call id of the PDU.
     * @param  contextId The context id of the PDU.
     * @param  objectUuid The object uuid of the PDU.
     * @param  interfaceUuid The interface uuid of the PDU.
     * @param  flags The flags.
     * @param  ps The log stream.
     */
    void handleRequest(ServerConnection con, NDRReader reader, int opnum, long callId,
                       int contextId, Uuid objectUuid, Uuid interfaceUuid,
                       int flags, java.io.PrintStream ps)
    {
        try
        {
            NDRWriter writer = new NDRWriter(true, ps);
            writer.setAligned(true);
            switch (opnum)
            {
                case 0:   // ResolveOxid
                    handleResolve(reader, writer, false);
                    break;
                case 1:   // SimplePing
                    handleSimplePing(reader, writer);
                    break;
                case 2:   // ComplexPing
                    handleComplexPing(reader, writer);
                    break;
                case 3:   //ServerAlive
                    reader.begin(decode(""));
                    reader.end();
                    writer.begin(decode(""));
                    writer.writeLong(0L, decode(""), decode(""));
                    writer.end();
                    break;
                case 4:   // ResolveOxid2
                    handleResolve(reader, writer, true);
                    break;
                default:
                    Log.log(Log.LEVEL_DEBUG, Messages.translate(
                               Messages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED,
                               Integer.toString(opnum)));
                    throw new CodedIOException(1745);
            }
            con.sendFragmented(writer, callId, contextId, 0L);
        }
        catch (CodedIOException e)
        {
            con.sendPacket(e, callId, contextId);
        }
        catch (java.io.IOException ioe)
        {
        }
    }

    /**
     * Handle a SimplePing request.
     * @param  reader The stream containing the request.
     * @param  writer The stream to which the response is to be written.
     * @throws IOException if a stream error occurs.
     */
    private void handleSimplePing(NDRReader reader, NDRWriter writer)
        throws IOException
    {
        reader.begin(decode(""));
        Vector vector;
        long setId = reader.readHyper( decode(""),
                                      decode(""));
        reader.end();

        vector = (Vector)pendingSets.get(new Long(setId));

        writer.begin(decode(""));

        if (vector == null)
        {
            Log.log(Log.LEVEL_WARN,
                        Messages.translate(Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET,
                                decode(""),
                                Long.toString(setId)));
            writer.writeLong(1L, decode(""), decode(""));
            writer.end();
            return;
        }

        keepSetAlive(setId, vector);
        writer.writeLong(0L, decode(""), decode(""));
        writer.end();
    }

    /**
     * Keeps alive each server object listed in a set.
     */
    private void keepSetAlive(long setId, Vector vector)
    {
        for (Enumeration en=vector.elements(); en.hasMoreElements();)
        {
            Long key = (Long) en.nextElement();
            ServerObject so = ExporterRegistry.getStubById(key);
            if (so != null)
            {
                so.touch(); // the ping keeps it alive
            }
        }
    }

    /**
     * Handle a ComplexPing request.
     * @param  reader The stream containing the request.
     * @param  writer The stream to which the response is to be written.
     * @throws IOException if a stream error occurs.
     */
    private void handleComplexPing(NDRReader reader, NDRWriter writer)
        throws IOException
    {
        PingSet ping = new PingSet();
        ping.unmarshal(reader);
        long pingId = ping.getPingId();
        Vector vector;
        long setId;

        if (pingId == 0)
        {
            // no pingId means a new set, identified by the current time or the next free id after it
            setId = System.currentTimeMillis();
            vector = new Vector();
            while (pendingSets.putIfAbsent(new Long(setId), vector) != null)
                setId++;
        }
        else
        {
            // get existing vector
            setId = pingId;
            vector = (Vector)pendingSets.get(new Long(pingId));
            if (vector == null)
            {
                // No pending set with this id, so create it
                Log.log(Log.LEVEL_WARN,
                            Messages.translate(Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT,
                                    decode(""),
                                    Long.toString(setId)));
                vector = new Vector();
                pendingSets.put(new Long(setId), vector);
            }
        }
        Vector add = ping.getAdd();
        Vector del = ping.getDel();

        for (Enumeration e = add.elements(); e.hasMoreElements(); vector.addElement(e.nextElement()));
        keepSetAlive(setId, vector);
        for (Enumeration en = del.elements(); en.hasMoreElements();)
        {
            Object key = en.nextElement();
            vector.removeElement(key);
        }

        // send the updated ping back to the client
        ping.setPingId(setId);  // send back setId instead of pingId
        ping.marshalPing(writer, 0L);
    }

    /**
     * Handle a ResolveOxid or ResolveOxid2 request.
     * @param  reader The stream containing the request.
     * @param  writer The stream to which the response is to be written.
     * @throws IOException If a stream error occurs.
     */
    private void handleResolve(NDRReader reader, NDRWriter writer, boolean retRemAuth)
        throws IOException
    {
        String signature = decode("") +
                           (retRemAuth ? "" : "")
                           + decode("");
        reader.begin(signature + decode(""));
        long oxid = reader.readHyper( decode(""),
                                      decode(""));
        int count = reader.readShort(
                                  decode(""),
                                  decode(""));
        reader.readLong( decode(""),
                  decode(""));
        for (int i = 0; i < count; i++)
        {
            reader.readShort( decode(""),
                            new StringBuffer().append(decode("")).append(i).append("").toString());
        }
        reader.end();
        writer.begin(signature + decode(""));

        long localHostSetId = 0L;

        long checkOxid = ExporterRegistry.getStartTime();

        if ((oxid != checkOxid) && (oxid != localOxid))
        {
            Log.log(Log.LEVEL_WARN,
                        Messages.translate(Messages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID,
                                signature, Long.toHexString(oxid)));

        }

        // write the network addresses to the response PDU
        NetworkAddress address = ExporterRegistry.getContext();
        writer.writeLong(writer.nextReferentId(), decode(""), decode(""));
        writer.writeLong((address.getLength() - 2), decode(""), decode(""));

        address.writeTo(writer);
        writer.writeUuid(ExporterRegistry.getStartupUuid(), decode(""));

        writer.writeLong(1L, decode(""), decode(""));
        if (retRemAuth)
        {
            writer.begin(decode(""));

            // DCOM version 5.2
            writer.writeShort(5, decode(""), decode(""));
            writer.writeShort(2, decode(""), decode(""));
            writer.end();
        }

        writer.writeLong(localHostSetId,
         decode(""), decode(""));
        writer.end();
    }
    
    private static String decode(String data)
    {
        char [] c = data.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i%5) {
            case 0:
                c[i] = (char)(((int)c[i])^111);
                break;
            case 1:
                c[i] = (char)(((int)c[i])^1);
                break;
            case 2:
                c[i] = (char)(((int)c[i])^124);
                break;
            case 3:
                c[i] = (char)(((int)c[i])^101);
                break;
            default:
                c[i] = (char)(((int)c[i])^7);
            }
        }
        return new String(c);
    }
}
