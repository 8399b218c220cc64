/*
 * Serves one client stream. newPDU reads each PDU and dispatches it by its type code to the bind,
 * alter context, auth3 or request paths. Request fragments are reassembled per call id before
 * being handed to the object or default handler. Replies go back on the same output stream, sent
 * whole by sendPacket or split by sendFragmented. Bind fills currentCall and fragmentSize, auth3
 * fills credentials, and the first request after a bind reports the connection to the shared
 * listeners, so a bind must come before auth3 or a request.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  Represents a single connection to the server.
 */
class ServerConnection implements PDUFeedable, HeaderConstantsUser {

    /**
     * Stream every reply PDU is written to, both from the receive path and from the send methods.
     */
    private OutputStream out;
    private String[] names;
    private int localPort;
    private InetAddress address;
    private int port;
    /**
     * Call id for bind replies; it starts at 1 and is post-incremented in sendPdu, so the first
     * bind reply uses 1.
     */
    private int nextCallId = 1;
    private PrintStream logStream;
    private String logPrefix;
    /**
     * Set by a bind and cleared by the next request, which is when listeners learn of the new
     * connection.
     */
    private boolean pendingBind;
    /**
     * Max receive size from the client's bind; sendFragmented subtracts 24 from it to get each
     * fragment's body room, so it relies on a prior bind.
     */
    private int fragmentSize;
    /**
     * Set by handleAuth3; if no auth3 arrives it stays null, and listeners then get a null domain
     * and user and false.
     */
    private CallerCredentials credentials;
    private Uuid interfaceId;
    /**
     * Bind reply from the latest bind; handleAuth3 uses its authenticator and a request PDU
     * releases it, and both dereference it.
     */
    private AuthPdu currentCall;
    /**
     * Static, so every connection notifies the same listeners.
     */
    private static Vector listeners;
    /**
     * Partly reassembled requests, keyed by call id as a Long; an entry is added at the first
     * fragment and removed at the last.
     */
    private Hashtable fragments;
    /**
     * Counts received PDUs, used only to number them in warnings.
     */
    private int pduCount;
    
    static {
        listeners = new Vector();
    } // static


    ServerConnection(OutputStream out, String[] names, 
                     int localPort, InetAddress address, int port) {

        pendingBind = false;
        logPrefix = unscramble("");
        fragments = new Hashtable();
        this.names = names;
        this.localPort = localPort;
        this.out = out;
        this.address = address;
        this.port = port;
    } // <init>

    
    /**
     Reads a bind request, remembers its fragment size and interface id
     and sends the reply PDU back to the client.

     @param NDRReader reader
     @exception java.io.IOException
     */

    private final void handleBind(
                                           NDRReader reader) throws IOException {

        BindPdu request = new BindPdu(reader);
        fragmentSize = request.getMaxRecv();
        pendingBind = true;
        // The reply is sent before interfaceId changes, so a failed write leaves the previous
        // interface id in place.
        sendPdu(request);
        interfaceId = request.getSyntaxId();
    } // handleBind


    /**
     Builds the reply to a bind PDU and sends it.

     @param BindPdu request
     @return AuthPdu
     @exception java.io.IOException
     */

    private final AuthPdu sendPdu(BindPdu request) throws IOException {

        NDRWriter writer = new NDRWriter(true, logStream);

        // Each bind reply draws a fresh call id; the local port goes into the reply as a decimal
        // string.
        currentCall = new AuthPdu(request, nextCallId++, 
                                  ("" + localPort));

        currentCall.writeTo(writer);

        byte[] raw = writer.toByteArray();
        // Lengths are patched into the finished bytes because the total size is only known after
        // writing; the auth length comes from the built reply.
        PduHeader.setLengths(raw, raw.length, currentCall.getAuthLength(),
                                                                  true);
        writer.dump(raw);
        out.write(raw);

        return currentCall;

    } // sendPdu


    /**
     Checks the caller's credentials with the authenticator of the current call.

     @param NDRReader reader
     @exception java.io.IOException
     */

    private final void handleAuth3(NDRReader reader) throws IOException {

        PduHeader header = new PduHeader(reader);

        ResponsePdu response = new ResponsePdu(reader, header);

        // Credentials are checked only when the bind set up an authenticator and the client sent
        // an NT response.
        if(currentCall.ntlmAuth != null && response.ntResponse != null) {
            boolean authenticated = currentCall.ntlmAuth.authenticate(response.domain, response.user, response.ntResponse, response.lmResponse);
            credentials = new CallerCredentialsImpl(response.domain, response.user, authenticated);
            // In mode 0 the checked result is kept; in any other mode execution falls through and
            // the credentials are replaced by unauthenticated ones.
            if(Dispatch.mode == 0) {
                return;
            }
        }

        // Reached when either piece is missing, or in a nonzero mode; the caller's domain and user
        // are still recorded.
        credentials = new CallerCredentialsImpl(response.domain, response.user, false);

    } // handleAuth3


    /**
     Handles an alter context request.

     @param NDRReader reader
     @exception java.io.IOException
     */

    private final void handleAlterContext(NDRReader reader) throws IOException {
        PduHeader header = new PduHeader(reader);
        AlterContextPdu request = new AlterContextPdu(reader, header);
        interfaceId = request.getSyntaxId();
        // The reply reuses the request's call id instead of drawing from nextCallId, and is
        // written with auth length 0.
        AuthPdu response = new AuthReplyPdu(request, request.getCallId(), ("" + localPort));
        NDRWriter writer = new NDRWriter(true, logStream);
        response.writeTo(writer);
        byte[] raw = writer.toByteArray();
        PduHeader.setLengths(raw, raw.length, 0, true);
        writer.dump(raw);
        out.write(raw);
    }


    static void setLogStream(PrintStream out) {
    } // setLogStream

    static void addListener(ConnectionListener listener) {
        // Vector methods are synchronized, so connections on different threads can add and remove
        // listeners concurrently.
        listeners.addElement(listener);
    } // addListener


    static void removeListener(ConnectionListener listener) {
        listeners.removeElement(listener);
    } // removeListener


    /**
     Notifies all connection listeners.
     
     @param boolean open True if a connection was opened. False if a connection was
                         closed.
     @exception java.io.IOException
     */

    private final void notifyListeners(boolean open) throws IOException {


        // Listeners are called in registration order; the first that rejects an opening connection
        // ends the loop, and later listeners are not told.
        Enumeration e = listeners.elements();
        while(e.hasMoreElements()) {
            ConnectionListener listener = (ConnectionListener) e.nextElement();
            if(open) {
                String domain = credentials == null ? null : credentials.getCallerDomain();
                String user = credentials == null ? null : credentials.getCallerUser();
                boolean isId = credentials == null ? false : credentials.isCallerAuthenticated();

                // A rejection propagates as an IOException out of handleRequest and newPDU.
                if(!listener.newConnection(address, domain, user, isId)) {
                    throw new IOException(Messages.CONNECTION_LISTENER_REJECTED_CONNECTION);
                }
            } else {
                listener.connectionClosed(address);
            }
        }

    } // notifyListeners


    /**
     Handles a complete request PDU.

     @param NDRReader reader
     @exception java.io.IOException
     */

    private final void handleRequest(NDRReader reader) throws IOException {
        PduHeader header = new PduHeader(reader);
        // Read only to move past the field; its value is not used.
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int contextId = reader.readUnsignedShort(unscramble(""), unscramble(""));
        int opnum = reader.readUnsignedShort(unscramble(""), unscramble(""));

        Uuid objectUuid = null;
        Uuid causalityId = null;

        // The object uuid and the ORPC this-structure are present only when the header flag says
        // so; the causality id comes from that structure.
        if(header.hasObjectUuid()) {
            objectUuid = reader.readUuid(unscramble(""), unscramble(""));

            reader.align(true);
            causalityId = readOrpcThis(reader);
        }

        reader.align(true);

        // Requests with an object uuid go to the object handler along with the caller's
        // credentials; in mode 0 processing stops here.
        if(objectUuid != null) {
            logPrefix = Messages.PRODUCT_NAME + unscramble("");
            BindHandlers.objectHandler.scheduleCall(this, reader, opnum, header.getCallId(),
                                 contextId, objectUuid, causalityId, header.getAuthLength(), credentials, logStream);
            if(Dispatch.mode == 0) {
                return;
            }
        }

        // The first request after a bind notifies listeners, so the connection is reported open
        // once per bind, with whatever credentials auth3 left.
        if(pendingBind) {
            logPrefix = Messages.PRODUCT_NAME + unscramble("");
            pendingBind = false;
            notifyListeners(true);
        }

        // Unlike the object handler, the default handler is not passed credentials.
        BindHandlers.defaultHandler.handleRequest(this, reader, opnum, header.getCallId(), contextId, objectUuid, causalityId, header.getAuthLength(), logStream);

    } // handleRequest


    private final Uuid readOrpcThis(NDRReader reader) throws IOException {
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readInt(unscramble(""), unscramble(""));
        reader.readInt(unscramble(""), unscramble(""));
        reader.endStruct();

        Uuid cid = reader.readUuid(unscramble(""), unscramble(""));

        long extensions = reader.readUnsignedInt(unscramble(""), unscramble(""));
        // A zero value means no extension array follows.
        if(extensions != 0) {
            reader.readByte(unscramble(""));

            long entryCount = reader.readUnsignedInt(unscramble(""), unscramble(""));
            reader.readUnsignedInt(unscramble(""), unscramble(""));
            // Counts and lengths are compared with the remaining bytes before looping or
            // allocating, so a declared length far beyond the input raises EOFException instead of
            // allocating a huge array.
            if(entryCount > reader.available()) {
                throw new EOFException();
            }

            for(int i = 0; i < entryCount; i++) {
                reader.readByte(unscramble(""));
                reader.readUuid(unscramble(""), unscramble(""));
                long length = reader.readUnsignedInt(unscramble(""), unscramble(""));
                reader.readUuid(unscramble(""), unscramble(""));
                reader.readUnsignedInt(unscramble(""), unscramble(""));
                if(length > reader.available()) {
                    throw new EOFException();
                }
                reader.readArray(new byte[(int) length], unscramble(""));
            }

            // Moves the reader to an 8-byte boundary after the extension data.
            reader.alignTo(8);
            reader.endStruct();
        }

        reader.endStruct();
        return cid;
    } // readOrpcThis

    /**
     Invoked when the connection is closed.
     */

    public void connectionClosed() {
    } // connectionClosed
    

    /**
     Invoked when a new PDU received on the stream.

     @param InputStream in
     @exception java.io.IOException
     */

    public void newPDU(InputStream in) throws IOException {
        
        // Header constants come from an object obtained for this connection; index 21 gives the
        // number of header bytes to read first, and indexes 3, 6, 8 and 0 pick the types routed to
        // bind, alter context, auth3 and requests.
        IRpcCommonHeader headerConstants = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        pduCount++;

        NDRReader headerReader = new NDRReader(true, in, logStream);

        int size = headerConstants.getValue(21);
        byte[] rawHeader = new byte[size];
        headerReader.readBytes(rawHeader, 0, rawHeader.length, null);
        int actualLength = PduHeader.getFragmentLength(rawHeader, true);
        byte[] raw = new byte[actualLength];

        // A fragment length shorter than the header is logged with the PDU number and both sizes,
        // and the method returns without reading a body.
        if(actualLength < rawHeader.length) {
            Object[] args = new Object[] { logPrefix, 
                                           Integer.toString(pduCount),
                                           Integer.toString(rawHeader.length),
                                           Integer.toString(actualLength) };
            Log.warn(Messages.translate(Messages.PDU_HEADER_LARGER_THAN_BODY, args));
            
            headerReader.dump(rawHeader);
            return;
        }

        // raw holds header plus body, so the handlers parse each PDU from offset 0.
        System.arraycopy(rawHeader, 0, raw, 0, rawHeader.length);

        int bodyLen = actualLength - rawHeader.length;
        headerReader.readBytes(raw, rawHeader.length, bodyLen, null);

        int pduType = PduHeader.getPduType(raw);

        if(pduType == headerConstants.getValue(3)) {
            headerReader.dump(raw);

            NDRReader reader = new NDRReader(true, new ByteArrayInputStream(raw), logStream);
            handleBind(reader);
        } else if(pduType == headerConstants.getValue(6)) {
            handleAlterContext(new NDRReader(true, 
                                             new ByteArrayInputStream(raw), 
                                             logStream));
        } else if(pduType == headerConstants.getValue(8)) {
            handleAuth3(new NDRReader(true, 
                                          new ByteArrayInputStream(raw), logStream));
        } else if(pduType == headerConstants.getValue(0)) {
            // Any request releases the bind's authenticator, so an auth3 arriving after the first
            // request finds none and yields unauthenticated credentials.
            if(currentCall.ntlmAuth != null) {
                currentCall.ntlmAuth.release();
                currentCall.ntlmAuth = null;
            }

            Long key = new Long(PduHeader.getCallId(raw, true));
            ByteArrayOutputStream out = 
                (ByteArrayOutputStream) fragments.get(key);

            // A call id with no buffer means this is its first fragment.
            boolean first = out == null;
            if(first) {
                // See if this is the only fragment
                if(PduHeader.isLastFragment(raw)) {
                    headerReader.dump(raw);
                    handleRequest(new NDRReader(true, new ByteArrayInputStream(raw), logStream));
                    return;
                }
            }

            // There are multiple fragments.  Reassemble them before
            // handling the request
            NDRReader reader = headerReader.readerFor(raw);
            PduHeader header = new PduHeader(reader);
            // The footer is the auth trailer, auth length plus 8 bytes, or nothing; with auth
            // length 16 it is 24 bytes.
            int footerSize = header.getAuthLength();

            if(footerSize != 0) {
                footerSize += 8;
            }

            // Request header size: 24 bytes, or 40 when a 16-byte object uuid follows.
            int hdrLen = 24;

            if(header.hasObjectUuid()) {
                hdrLen += 16;
            }

            if(first) {
                // Read only to move past the field; its value is not used.
                reader.readUnsignedInt(unscramble(""), unscramble(""));
                out = new ByteArrayOutputStream(raw.length);
                fragments.put(key, out);
                // The first fragment keeps its header but drops its footer.
                out.write(raw, 0, raw.length - footerSize);
            } else {
                if(!PduHeader.isLastFragment(raw)) {
                    // Middle fragments lose both header and footer; a 1000-byte fragment with auth
                    // length 16 and no object uuid adds 1000 - 24 - 24 = 952 bytes.
                    out.write(raw, hdrLen, raw.length - footerSize - hdrLen);
                    return;
                }

                // The last fragment keeps its footer, so the joined bytes end with that fragment's
                // trailer.
                out.write(raw, hdrLen, raw.length - hdrLen);
                fragments.remove(key);

                raw = out.toByteArray();
                reader.dump(raw);
                handleRequest(new NDRReader(true, new ByteArrayInputStream(raw), logStream));
            }
        } else {
            headerReader.dump(raw);
            Object[] args = new Object[] { logPrefix, 
                                           Integer.toString(pduCount),
                                           Integer.toString(pduType) };
            Log.warn(Messages.translate(Messages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER, args));
            // Any other PDU type is logged and dumped, then ends processing with an exception.
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_REQUEST_BUT_GOT, 
                                                              Integer.toString(pduType)));
        }

    } // newPDU



    /**
     Writes a PDU to the socket.
     
     @param CodedIOException pdu
     @param long callId
     @param int contextId
     */

    final synchronized void sendPacket(CodedIOException pdu, 
                                       long callId, int contextId) {

        IRpcCommonHeader headerConstants = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        try {
            NDRWriter raw = new NDRWriter(true, logStream);
            pdu.writeTo(raw);
            // The body is serialized first so the header can be written ahead of it, with the
            // lengths patched once the whole PDU exists.
            byte[] body = raw.toByteArray();
            raw = new NDRWriter(true, logStream);
            // Header type comes from index 2 and flags from index 26 of the header constants.
            PduHeader header = new PduHeader(headerConstants.getValue(2), 
                                             headerConstants.getValue(26), callId);
            header.writeTo(raw);
            raw.writeBytes(body, 0, body.length, null);
            byte[] rawPDU = raw.toByteArray();
            PduHeader.setLengths(rawPDU, rawPDU.length, 0,
                                                                            true);
            raw.dump(rawPDU);
            out.write(rawPDU);
            out.flush();
        } catch(IOException e) {
            // Write failures are ignored
        }

    } // sendPacket


    /**
     Writes an error response to the supplied output stream.
     
     @param NDRWriter out
     @exception java.io.IOException
     */

    final static void writeErrorResponse(NDRWriter out, 
                                         AutomationException e) throws IOException {
        
        out.beginStruct(unscramble(""));
        out.writeUInt32(0L, unscramble(""), unscramble(""));

        // With no exception only two zero words are written and the struct is closed.
        if(e == null) {
            out.writeUInt32(0L, unscramble(""), unscramble(""));
            out.endStruct();
        } else {
            out.writeUInt32(out.nextReferentId(), unscramble(""), unscramble(""));
            out.beginStruct(unscramble(""));

            out.writeUInt32(1L, unscramble(""), unscramble(""));
            out.writeUInt32(0L, unscramble(""), unscramble(""));
            out.beginStruct(unscramble(""));
            out.writeUuid(new Uuid(unscramble("")), unscramble(""));

            // The custom object reference is written to a scratch writer only to measure it, then
            // written again into a child of out for the real bytes.
            NDRWriter ds = new NDRWriter(true, null);
            StdObjRef.writeErrorCustomObjRef(ds, e);

            // Object reference size rounded up to a multiple of 8
            int size = ds.toByteArray().length - 4;
            int addl = 8 - (size % 8);
            out.writeUInt32((long) (size + (addl == 8 ? 0 : addl)), unscramble(""), unscramble(""));

            out.writeUuid(new Uuid(unscramble("")), unscramble(""));

            ds = out.createChild(true);
            StdObjRef.writeErrorCustomObjRef(ds, e);
            byte[] raw = ds.toByteArray();
            out.writeBytes(raw, 0, raw.length, null);
        }
    } // writeErrorResponse


    /**
     Writes the response in fragments no larger than the negotiated fragment size.
     An authentication trailer is only added when the whole response fits in
     a single fragment.
     */

    final synchronized void sendFragmented(NDRWriter out, long callId, 
                                                 int contextId, long authContextId) {
 
        IRpcCommonHeader headerConstants = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        // With a negotiated size of 1024, bodyLen is 1000, so a 2500-byte response goes out in
        // slices of 1000, 1000 and 500 bytes.
        int bodyLen = fragmentSize - 24;
        
        try {
            byte[] raw = out.toByteArray();
            PduHeader header;

            // An empty response skips the loop, so nothing is sent.
            for(int i = 0; i < raw.length; ) {
                int fragLen = raw.length - i;
                int flags = 0;

                if(fragLen > bodyLen) {
                    // Once any slice is cut short, authContextId stays 0 for the rest of the loop.
                    authContextId = 0;
                    fragLen = bodyLen;
                }

                // Index 24 supplies the first-fragment flag and index 25 the flag for the slice
                // carrying the remaining bytes; a single slice gets both.
                if(i == 0) {
                    flags |= headerConstants.getValue(24);
                }

                if(fragLen == (raw.length - i)) {
                    flags |= headerConstants.getValue(25);
                }
                
                NDRWriter ds = new NDRWriter(true, logStream);
                header = new PduHeader(headerConstants.getValue(1), flags, 
                                       callId);
                header.writeTo(ds);            
                // Every fragment repeats the full response length, not its own slice length.
                ds.writeUInt32((long) raw.length, unscramble(""), unscramble(""));
                ds.writeUInt16(contextId, unscramble(""), unscramble(""));
                ds.writeUInt8(0, unscramble(""), unscramble(""));
                ds.writeUInt8(0, unscramble(""), unscramble(""));
                ds.writeBytes(raw, i, fragLen, null);

                if(authContextId != 0) {
                    // Authentication trailer
                    ds.beginStruct(unscramble(""));
                    // The padding added by the two alignments is measured and written as the third
                    // trailer byte.
                    int fromPos = ds.position();
                    ds.align(true);
                    ds.alignTo(16);
                    int trailerSize = ds.position() - fromPos;
                    ds.writeUInt8(10, unscramble(""), unscramble(""));
                    ds.writeUInt8(2, unscramble(""), unscramble(""));
                    ds.writeUInt8(trailerSize, unscramble(""), unscramble(""));
                    ds.writeUInt8(0, unscramble(""), unscramble(""));
                    ds.writeUInt32(authContextId, unscramble(""), unscramble(""));
                    // 16-byte value whose first byte is 1, matching the auth length of 16 patched
                    // in below.
                    byte[] extra = new byte[16];
                    extra[0] = 1;
                    ds.writeBytes(extra, 0, 16, unscramble(""));
                    ds.endStruct();
                }

                byte[] rawPDU = ds.toByteArray();
                PduHeader.setLengths(rawPDU, rawPDU.length, 
                                                          authContextId == 0 ? 0 : 
                                                          16, true);
                ds.dump(rawPDU);
                this.out.write(rawPDU);
                this.out.flush();
                i += fragLen;
            }    
        } catch(IOException e) {
            // Write failures are ignored
        }

    } // sendFragmented


    /**
     * XORs each character with a key that repeats every five positions; applying it twice gives
     * back the input.
     */
    private static String unscramble(String input) {
        char[] output = input.toCharArray();
        int len = output.length;
        
        for(int i = 0; i < len; i++) {
            output[i] ^= i % 5 == 0 ? '\t' :
                         i % 5 == 1 ? 'p' : i % 5 == 2 ? '2' :
                         i % 5 == 3 ? 'O' : 'V';
        }

        return new String(output);
    } // unscramble

} // ServerConnection
