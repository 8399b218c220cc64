/*
 * Rpc is the base for one remote call. invoke serializes the subclass's request through writeBody
 * and splits it into fragments that fit the channel's maximum transmit size. Each fragment is sent
 * with a header, call fields and an optional auth trailer. Unless isFragmented returns true,
 * invoke then gathers the response fragments for the same call id, checks the first header's type,
 * joins the fragment payloads into the response body and passes a reader over it to readBody.
 * writeBind takes a uuid from ThreadGate, and invoke's finally block gives it back before
 * releasing the channel.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

abstract class Rpc implements CommonHeaderOwner {
	
	/**
	 * Fixed part of each request fragment, without the optional object uuid; it is read once per
	 * class load from the common header table, and invoke adds 16 to it when an object uuid is
	 * sent.
	 */
	private static int headerLength  = 0; // initialized in the static block below
	static {
		IRpcCommonHeader RPC_COMMON_HEADER = (IRpcCommonHeader)(InternalInstanciator.getObj(new HeaderSource()));
		headerLength = RPC_COMMON_HEADER.getValue(21) + 8;
	}
 
	/**
	 * Alignment unit used when an auth verifier is present, both for the padding written before
	 * the verifier and for the body size of each fragment.
	 */
	private static int 		blockSize = 16;
	
	
	//-------------------------------------------------------------------
	//  Fields
	//-------------------------------------------------------------------
	
	RpcChannel 				handler;
	
	/**
	 * Context value passed to invoke; writeBind uses it to enter ThreadGate, and the finally block
	 * in invoke uses it again to leave.
	 */
	long 					handle;
	/**
	 * Filled by writeBind from ThreadGate.enter; invoke only calls ThreadGate.leave when this is
	 * non-null, so a call that never bound does not leave.
	 */
	Uuid 					uuid = null;
	/**
	 * Zero means not set: writeBind refuses to run until setVersion has given a nonzero major
	 * version.
	 */
	int 					majorVersion = 0;
	int 					minorVersion = 0;
	/**
	 * Serialized request body, kept after invoke for getRequestBody.
	 */
	private byte[] 			body;
	/**
	 * Reassembled response payload; checkedLength also uses its size as an upper bound for lengths
	 * read from the response.
	 */
	private byte[] 			result;
	
	/**
	 * Set by readException when a response entry carries an error object reference; a caller reads
	 * it through getLastException.
	 */
	AutomationException 	lastException;
	
	//-------------------------------------------------------------------
	//  Methods
	//-------------------------------------------------------------------
	
	abstract  String 		getTypeName();
	abstract  int 			getOpnum();
	
	
	//-------------------------------------------------------------------
	AutomationException getLastException(){return lastException;}
	
	void setUuid(Uuid uuid) {
		this.uuid = uuid;
	}
	
	void setVersion(int major, int minor) {
		this.majorVersion = major;
		this.minorVersion = minor;
	}

	/**
	 * Writes the version pair as a nested group, then zero fields around the uuid obtained from
	 * ThreadGate. Because ThreadGate.enter happens here, uuid is non-null afterwards, which makes
	 * the finally block in invoke call ThreadGate.leave.
	 */
	final void writeBind(NDRWriter out) throws IOException {
		if (majorVersion == 0)
			throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
		else {
			out.begin(decodeString(""));
			out.begin(decodeString(""));
			out.addShortAt(majorVersion, decodeString(""), decodeString(""));
			out.addShortAt(minorVersion, decodeString(""), decodeString(""));
			out.end();
			out.addLongAt(0L, decodeString(""), decodeString(""));
			out.addLongAt(0L, decodeString(""), decodeString(""));
			uuid = ThreadGate.enter(handle, getTypeName());
			out.addUuidAt(uuid, decodeString(""));
			out.addLongAt(0L, decodeString(""), decodeString(""));
			out.end();
		}
	}
	
	/**
	 * Does nothing for a NullAuth verifier. Otherwise it pads the stream to a multiple of
	 * blockSize and records how many pad bytes were added in the third byte of the trailer. The
	 * 16-byte block whose first byte is 1 has the same size as the auth length of 16 that invoke
	 * puts in the header.
	 */
	private final void writeAuthVerifier(RpcChannel handler, NDRWriter out) throws IOException {
		
		if (handler.getAuthVerifier() instanceof NullAuth)
			return;
		else {
			out.setAligned(true);
			out.begin(decodeString(""));
			
			long ctxId = handler.getAuthContextId();
					
			int start = out.getPosition(); // current position in buffer
			out.writePadding(blockSize);
			// Difference between the positions before and after padding; for example a position of
			// 100 is padded to 112, giving 12.
			int padLength = out.getPosition() - start; // padding length
			
			out.addByte(0x0a, decodeString(""), decodeString(""));
			out.addByte(0x02, decodeString(""), decodeString(""));
			out.addByte(padLength, decodeString(""), decodeString(""));
			out.addByte(0, decodeString(""), decodeString(""));
			out.addLongAt(ctxId, decodeString(""), decodeString(""));
			
			byte[] data = new byte[16];
			data[0] = 1;
			out.addBytesAt(data, 0, 16, decodeString(""));
			
			out.end();
		}
	}
	
	/**
	 * Reads a response group whose second value is a nonzero flag when an entry list follows. Each
	 * entry has a length checked by checkedLength and an interface id. Only the first entry reads
	 * its own uuid; later entries use NULL_UUID.
	 */
	void readResponse(NDRReader in) throws IOException {
		in.begin(decodeString(""));
		in.getInt32(decodeString(""), decodeString(""));
		
		if (in.getInt32(decodeString(""), decodeString("")) != 0L) {
			in.begin(decodeString(""));
			
			long cnt = in.getInt32(decodeString(""), decodeString(""));
			in.getInt32(decodeString(""), decodeString(""));
			
			for (int i = 0; i < cnt; i++) {
				in.begin(decodeString(""));
				
				in.advance(8);
				Uuid tmp1 = i == 0 ? in.getUuid(decodeString(""), decodeString("")) : ComConstants.NULL_UUID;
				int len = checkedLength(in.getInt32(decodeString(""), decodeString("")));
				Uuid iid = in.getUuid(decodeString(""), decodeString(""));
				
				// An entry whose uuid is an error or null uuid and whose interface id is ERR_UUID3
				// is parsed as an exception. Every other entry has its payload read into a
				// throwaway array, so the reader stays positioned for the next entry.
				if (tmp1.equals(ComConstants.ERR_UUID1) || tmp1.equals(ComConstants.ERR_UUID2) || tmp1.equals(ComConstants.NULL_UUID)) {
					if (iid.equals(ComConstants.ERR_UUID3)) {
						byte[] body = new byte[len];
						in.getBytes(body, null);
						readException(in, body);
					}
					else {
						in.getInt32(decodeString(""), decodeString(""));
						in.getBytes(new byte[len], decodeString(""));
					}
				}
				else {
					in.getInt32(decodeString(""), decodeString(""));
					in.getBytes(new byte[len], decodeString(""));
				}
				in.end();
			}
			
			in.advance(8);
			in.end();
		}
		
		in.end();
	}
	
	/**
	 * Rejects negative lengths, lengths above Integer.MAX_VALUE and, once result is set, lengths
	 * longer than the response itself, so the byte array built from the length cannot exceed the
	 * data.
	 */
	private int checkedLength(long len) throws IOException {
		if (len < 0 || len > Integer.MAX_VALUE || (result != null && len > result.length))
			throw new IOException("Invalid length in response: " + len);
		return (int)len;
	}
	
	/**
	 * Parses the bytes as a standard object reference in a separate aligned reader. It reads the
	 * rest of the body so the whole length is consumed, then keeps the reference's exception in
	 * lastException.
	 */
	void readException(NDRReader in, byte[] body) throws IOException {
		
		NDRReader r = in.withBytes(body);
		
		r.setAligned(true); 
		
		StdObjRef errorRef = new StdObjRef(false, false, r);
		r.getBytes(new byte[body.length-r.getPosition()], decodeString(""));
		lastException = errorRef.getException();
	}
	
	boolean isFragmented(){return false;}
	byte[] getRequestBody(){return body;}
	byte[] getResponseBody(){return result;}
	
	/**
	 * The channel must already be marked in use or a RuntimeException is thrown before the try
	 * block, so in that case the channel is not released. Otherwise the finally block releases it
	 * on success and on any exception.
	 */
	void invoke(RpcChannel handler, Uuid objectUuid, long ctx, Uuid iid)
			throws IOException {
		
		if (!handler.inUse)
			throw new RuntimeException(Messages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
		else {
			try {
				
				this.handler = handler;
				this.handle = ctx;
				
				handler.insureInitialized(iid);
				 
				NDRWriter out = handler.getOutputStream();
				out.setAligned(true);
				// Reserves room in front of the body: 24 bytes, plus 16 for the object uuid when
				// one is sent, the same 16 that commonSize adds below.
				out.addOffset(objectUuid == null ? 24 : 40);
				writeBody(out);
				body = out.toByteArray();
		
				Vector chunks = new Vector();
				
				// Calculate chunk parameters for header
				int chunkSize = handler.getMaxXmitFrag();
				int commonSize = headerLength + (objectUuid == null ? 0 : 16) /*uuid*/ ;
				int authTrailerSize = handler.getAuthVerifier() instanceof NullAuth ? 0 : 24;
				
				// Largest body a fragment can carry after its fixed header and trailer. For
				// example, a chunkSize of 1024 with commonSize 24 and trailer 24 gives 976. Then
				// 976 + 24 = 1000 leaves a remainder of 8 modulo 16, so dif is 8 and maxBodySize
				// becomes 968, making header plus body 992, a multiple of 16.
				int maxBodySize = chunkSize - commonSize - authTrailerSize;
				
				// align maxBodySize to next blocksize
				if (authTrailerSize != 0) {
					int dif = maxBodySize + commonSize;
					dif = blockSize - dif % blockSize;
					if (dif != blockSize)
						maxBodySize -= dif;
				}
				
				long callId = handler.getCallId();
		
				boolean first = true;
				// Each pass sends one fragment covering body[pos, pos + chunkBodySize); every
				// fragment uses the same callId, so the response can be matched to the call.
				for (int pos = 0; pos < body.length; ) {
					
					int position = pos;
					
					// chunkBodySize = true length of this chunk, maxBodySize = maximal size (aligned)
					int chunkBodySize = position + maxBodySize > body.length ? body.length - position : maxBodySize;
					int messageSize = commonSize + chunkBodySize + authTrailerSize;
					
					// pad the body part up to the next blocksize when a verifier follows
					if (authTrailerSize != 0) {	
						// Adds the pad that writeAuthVerifier will insert to the declared size.
						// For example, a body of 100 with commonSize 24 gives 124, remainder 12,
						// so 4 pad bytes are added.
						int dif = chunkBodySize + commonSize;
						dif = blockSize - dif % blockSize;
						if (dif != blockSize)
							messageSize += dif;
					}
					
					// This is the same test that sets chunkBodySize to the remaining bytes, so
					// only the fragment that reaches the end of the body gets the flag from index
					// 25.
					boolean last = position + maxBodySize >= body.length;
					
					int commonFlags = 0x00;
					IRpcCommonHeader RPC_COMMON_HEADER = (IRpcCommonHeader)(InternalInstanciator.getObj(this));
					if (first) commonFlags |= RPC_COMMON_HEADER.getValue(24);
					if (last) commonFlags |= RPC_COMMON_HEADER.getValue(25);
					if (objectUuid != null) commonFlags |= RPC_COMMON_HEADER.getValue(27);
		
					PduHeader header = new PduHeader(RPC_COMMON_HEADER.getValue(0), commonFlags, callId, messageSize, 
									handler.getAuthVerifier() instanceof NullAuth ? 0 : 16);
					out = handler.getOutputStream();
					header.writeTo(out);
				
					// Each fragment announces the full body length, not its own chunk length,
					// followed by the context index for the interface and the subclass's operation
					// number.
					out.addLongAt((long) body.length, decodeString(""), decodeString(""));
					out.addShortAt(handler.getContextIndex(iid), decodeString(""), decodeString(""));
					out.addShortAt(getOpnum(), decodeString(""), decodeString(""));
					
					if (objectUuid != null)
						out.addUuidAt(objectUuid, decodeString(""));
					
					out.addBytesAt(body, position, chunkBodySize, null);
					
					out.setAligned(true);
					writeAuthVerifier(handler, out); 	// handles also
														// alignment
					
					handler.send(out.toByteArray());
					out.dump(out.toByteArray());
					first = false;
					pos += chunkBodySize;
				}
				
				// When isFragmented returns true, the call id is handed to ignoreResponse and
				// readBody is never called.
				if (isFragmented())
					handler.ignoreResponse(new Long(callId));
				else {
	                        Vector responseFragments = handler.getResponseFragments(new Long(callId));
	                        
	                        // Verify header of first segment
	                        byte[] segment = (byte[])(responseFragments.firstElement()); // response packet
	                        NDRReader r = handler.createReader(segment);
	                        boolean littleEndian = r.isLittleEndian();
	                        
	                        PduHeader header = new PduHeader(r);
	                        IRpcCommonHeader RPC_COMMON_HEADER = (IRpcCommonHeader)(InternalInstanciator.getObj(this));
	                        // Only the first fragment's header type is checked. Type index 2 is a
	                        // fault: its code is logged and thrown as an AutomationException. Any
	                        // other unexpected type raises a RuntimeException.
	                        if (header.getType() != RPC_COMMON_HEADER.getValue(1)) {
	                        	if (header.getType() == RPC_COMMON_HEADER.getValue(2)) {
	                        		CodedIOException ex = new CodedIOException(r);
	                        		
	                        		out.dump(segment);
	                        		
	                                Object p[] = new Object[3];
	                                p[0] = Long.toString(ex.getCode());
	                                p[1] = getTypeName();
	                                p[2] = Long.toString(callId);
	                                Log.warn(Messages.translate(Messages.RPC_FAULT_RECEIVED, p));
	                                
	                        		throw new AutomationException(ex.getCode(), Messages.INVOKE);
	                        	}
	                			else {
	                                Object p[] = new Object[3];
	                                p[0] = getTypeName();
	                                p[1] = Long.toString(callId);
	                                p[2] = Integer.toString(header.getType());
	                                Log.warn(Messages.translate(Messages.RPC_PROTOCOL_ERROR, p));
	                                
	                        		throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESPONSE_BUT_GOT, Integer.toString(header.getType())));
	                			}
	                        }

                        	// Read totalMessageLength and build ByteArrayOutputStream of correct size
	                        int totalMessageLength = (int)r.getInt32(decodeString(""), decodeString(""));
	                        // These reads only move the reader past fields that follow the total
	                        // length; their values are not used.
	                        r.getLong(decodeString(""), decodeString(""));
	                        r.getInt16(decodeString(""), decodeString(""));
	                        r.getInt16(decodeString(""), decodeString(""));
	                        
	                        // length of the headers stripped from every fragment
	                        int headerLen = header.getAuthLength();
	                        if (headerLen != 0) headerLen += 8;
	                        headerLen += 24;
	                        int capacity = 0;
	                        for (Enumeration e = responseFragments.elements(); e.hasMoreElements(); ) {
	                        	capacity += ((byte[]) e.nextElement()).length;
	                        }
	                        // Starts from the summed fragment sizes and shrinks to the announced
	                        // total when that is smaller and not negative; this only sizes the
	                        // buffer and does not limit what is written.
	                        if (totalMessageLength >= 0 && totalMessageLength < capacity)
	                        	capacity = totalMessageLength;
	                        ByteArrayOutputStream baos = new ByteArrayOutputStream(capacity);
	                        
	                        for (Enumeration e = responseFragments.elements(); e.hasMoreElements(); ) {	                        
	                        	byte[] response = (byte[]) e.nextElement();
	                        	baos.write(response, 24, response.length - headerLen);
	                        }
	                        
	                        result = baos.toByteArray();
	                        out.dump(result);
	                        
	                        // The reader is given the byte order found in the first fragment, so
	                        // readBody decodes the joined payload with the server's byte order.
	                        NDRReader in = handler.createResponseReader(result, littleEndian);
	                        in.setAligned(true);
	                        readBody(in);
				}
			}
			finally {
				// Leaves ThreadGate only when a context was given and a uuid was obtained, which
				// keeps every leave paired with an enter from writeBind.
				if (ctx != 0 && uuid != null)
					ThreadGate.leave(ctx, getTypeName(), uuid);
				RpcChannel.release(handler);
			}
		}
	}
	
	abstract void writeBody(NDRWriter out) throws IOException;
	abstract void readBody(NDRReader in) throws IOException;
	
	
	//=====================================================================
	
	private static String decodeString(String str) {
		char[] ca = str.toCharArray();
		
		for (int c2 = 0; c2 < ca.length; c2++) {
			char c0 = 0;
			
			char c1 = ca[c2];
			switch (c2 % 5) {
			
			case 0:
				c0 = 0x00000069;
				break;
			case 1:
				c0 = 0x00000014;
				break;
			case 2:
				c0 = 0x0000004F;
				break;
			case 3:
				c0 = 0x00000031;
				break;
			default:
				c0 = 0x00000017;
				break;
			}
			ca[c2] = (char)(c1 ^ c0);
		}
		return new String(ca);
	}
}
