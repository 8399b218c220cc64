package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

/**
 * A task that executes one request on one exported object and sends the response.
 */
final class RequestTask implements Executable
{
	/**
	 * Handle on the ExporterRegistry from which this task came.
	 */
	private ExporterRegistry registry;

	/**
	 * The buffer the request input is read from.
	 */
	private NDRReader input;

	/**
	 * The buffer the request output is written to.
	 */
	private NDRWriter output;

	/**
	 * The method number being called.
	 */
	private int opNum;

	/**
	 * The ID of the call.
	 */
	private long requestId;

	/**
	 * The presentation context id of the call, passed back with the response.
	 */
	private int contextId;

	/**
	 * The target IPID of the request.
	 */
	private Uuid ipid;

	/**
	 * non-zero if the request carries an auth trailer
	 */
	private int hasAuthTrailer;

	/**
	 * the id of the client from which the call came.
	 */
	private Uuid clientId;

	/**
	 * the connection on which to send the response.
	 */
	private ServerConnection responder;

	CallerCredentials callerCredentials;

	private static boolean useThreadContext = Config.isThreadContextUsed();

	/**
	 * Create a new Request object to encapsulate the request, with fields being filled in from parameters.
	 */
	RequestTask(ExporterRegistry registry, ServerConnection sc, NDRReader input, NDRWriter output, int opNum,
			long requestId, int contextId, Uuid ipid, Uuid clientId, int hasAuthTrailer,
			CallerCredentials credentials)
	{
		this.responder = sc;
		this.registry = registry;
		this.input = input;
		this.output = output;
		this.opNum = opNum;
		this.requestId = requestId;
		this.contextId = contextId;
		this.ipid = ipid;
		this.clientId = clientId;
		this.hasAuthTrailer = hasAuthTrailer;
		callerCredentials = credentials;
	}

	/**
	 * Create a new Request object with fields uninitialized.
	 */
	private RequestTask()
	{
	}

	public void execute()
	{
		handleRequest();
	}

	/**
	 * Execute this request on the associated object and send the response packets.
	 * The ThreadGate is entered for the client over the span of its execution.
	 * 
	 * @see ThreadGate
	 */
	private void handleRequest()
	{
		try
		{
			output.enableAlignment(true);
			AutomationException ae = null;

			// sanity check
			if (ipid == null)
			{
				Log.log(Log.LEVEL_WARN, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID);
				throw new CodedIOException(2147549459L);
			}

			ThreadGate.enter(clientId);

			/*
			 * See whether the IPID is ExporterRegistry's, in which case we
			 * handle the method directly; otherwise look up the object to which
			 * to dispatch the method.
			 */
			if (ipid.equals(ExporterRegistry.getStartupUuid()))
			{
				switch (opNum)
				{
				case 3: // RemoteQueryInterface
					registry.handleRemQueryInterface(input, output);
					break;
				case 4: // RemoteAddRef
					registry.handleRemAddRef(input, output);
					break;
				case 5: // RemoteRelease
					registry.handleRemRelease(input, output);
					break;
				default:
					Log.log(Log.LEVEL_WARN, Messages.translate(Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD,
							Integer.toString(opNum)));
					throw new CodedIOException(1745L);
				}
			}
			else
			{
				/*
				 * Look up the exported object of the given id.
				 */
				ServerObject eo = ExporterRegistry.getStubByUuid(ipid);
				if (eo == null)
				{
					Log.log(Log.LEVEL_WARN, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, ipid, Integer
							.toString(opNum)));
					Log.log(Log.LEVEL_WARN, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS, ExporterRegistry
							.getStartupUuid()));

					throw new CodedIOException(2147549459L);
				}

				/*
				 * We have the exported object; ask it to perform the given method.
				 */
				// invoke remote call from client, thru stub(skeleton),
				// onto actual object implementation
				ae = eo.dispatchCall(input, output, ipid, opNum);
			}

			long authId = 0;
			if (hasAuthTrailer != 0)
				authId = readAuthTrailer(input);

			// success, return results back to client
			byte[] info = output.toByteArray();
			output = output.newBuffer();
			output.enableAlignment(true);
			ServerConnection.writeErrorResponse(output, ae);
			output.writeBytes(info, 0, info.length, null);
			responder.sendFragmented(output, requestId, contextId, authId);
		}
		catch (CodedIOException jie)
		{
			responder.sendPacket(jie, requestId, contextId);
		}
		catch (IOException io)
		{
			Log.log(Log.LEVEL_WARN, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, io));
		}
		finally
		{
			ThreadGate.leave();
		}
	}

	long readAuthTrailer(NDRReader nin) throws IOException
	{
		nin.begin(xorDecode(""));

		int padLength = nin.remaining() - 3 * 8;
		if (padLength >= 0)
		{
			nin.readBytes(new byte[padLength], xorDecode(""));

			int authType = nin.readUnsignedSmall(xorDecode(""), xorDecode(""));
			if (authType != NetworkAddress.AUTHN_WINNT)
				Log.warn(Messages.translate(Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authType));

			nin.readUnsignedSmall(xorDecode(""), xorDecode(""));
			nin.readUnsignedSmall(xorDecode(""), xorDecode(""));
			nin.readUnsignedSmall(xorDecode(""), xorDecode(""));
			long authId = nin.readUnsignedLong(xorDecode(""), xorDecode(""));

			// 16 byte authentication value, skipped.
			nin.readBytes(new byte[16], xorDecode(""));
			nin.end(); // end

			return authId;
		}
		else
			return 0;
	}

	static void dispatchRequest(RequestTask req)
	{
		// in strict mode the call runs in the thread context of the target proxy, if there is one
		Object ctxIdentifier = null;
		if (useThreadContext)
		{
			ObjectProxy proxy = ExporterRegistry.getStubByUuid(req.ipid);
			if (proxy == null)
				ctxIdentifier = req.clientId;
			else
				ctxIdentifier = proxy.getThreadContext();
		}
		else
			ctxIdentifier = req.clientId;

		if (!Dispatch.getScheduler().executeOnce(req, ctxIdentifier, req.callerCredentials))
		{
			try
			{
				req.responder.sendPacket(new CodedIOException(2147549185L), req.requestId,
						req.contextId);
			}
			catch (Throwable ex)
			{
				Log.warn(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, ex));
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
				key = 0x15;
				break;
			case 1:
				key = 0x68;
				break;
			case 2:
				key = 0x69;
				break;
			case 3:
				key = 0x1b;
				break;
			default:
				key = 0x2a;
			}
			char keyChar = (char) key;
			chars[i] ^= keyChar;
		}
		return new String(chars);
	}
}
