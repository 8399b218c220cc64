/*
 * Checks the DCOM client calls byte for byte against the layout the serving side uses. Each test
 * writes a request with body, reads it back field by field through args or reader, then builds an
 * answer with writer and orpcThat and hands it to the call's readBody. Where the serving side's
 * answer to an unknown IPID matters, an ExporterRegistry with no exports writes it. A fake
 * endpoint that always fails supplies the last test's fault.
 */
package com.lantelio.jintegra;

import static com.lantelio.jintegra.FakeEndpoint.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's requests, read back as the serving code reads them, and the
 * answers, written as the serving code writes them, read by the client.
 */
public class ClientRpcTest {

	@BeforeClass
	public static void licensed() {
		TestLicense.install();
	}

	// an empty dual string array, as NetworkAddress reads one
	private static void emptyBindings(NDRWriter w) throws IOException {
		for (int i = 0; i < 4; i++)
			w.writeShort(0, null, null);
	}

	@Test
	public void remoteActivation() throws IOException {
		// With no authenticator for the thread the request is built without an AuthInfo, so the
		// impersonation level read below must be 1.
		Authenticator.forAuthInfo(null);
		Uuid clsid = new Uuid(), iid = new Uuid(), remUnknown = new Uuid(), ipid = new Uuid();
		ActivationRpc rpc = new ActivationRpc(clsid, iid);
		NDRReader in = args(body(rpc));
		assertEquals(clsid, in.readUuid(null, null));
		// Fields not under test are still read, so the reads that follow stay aligned with the
		// request.
		in.readUnsignedInt(null, null);
		in.readUnsignedInt(null, null);
		assertEquals(1, in.readUnsignedInt(null, null)); // impersonation level without an AuthInfo
		in.readUnsignedInt(null, null);
		assertEquals(1, in.readUnsignedInt(null, null)); // one interface
		assertTrue(in.readUnsignedInt(null, null) != 0);
		assertEquals(1, in.readUnsignedInt(null, null));
		assertEquals(iid, in.readUuid(null, null));

		NDRWriter objRef = writer();
		objRef.writeInt32FromLong(0x574f454dL, null, null);
		objRef.writeInt32(1, null, null);
		objRef.writeUuid(iid, null);
		new StdObjRef(3L, 0x0102030405060708L, null, ipid).write(objRef);
		emptyBindings(objRef);
		// The reference is built in a buffer of its own because the answer gives its byte length
		// twice before its bytes.
		byte[] ref = objRef.toByteArray();

		NDRWriter w = writer();
		w.writeAlignedInt64Logged(0x0102030405060708L, null, null);
		w.writeInt32FromLong(1, null, null);
		w.writeInt32FromLong(4, null, null);
		emptyBindings(w);
		w.writeUuid(remUnknown, null);
		w.writeInt32FromLong(2, null, null);
		// The shorts 5 and 3 carry the server's version; readBody must keep 3 as
		// serverMinorVersion.
		w.writeShort(5, null, null);
		w.writeShort(3, null, null);
		w.writeInt32FromLong(0, null, null);
		w.writeInt32FromLong(1, null, null);
		// A fresh id from the writer stands for the pointer to the interface reference that
		// follows.
		w.writeInt32FromLong(w.nextId(), null, null);
		w.writeInt32FromLong(ref.length, null, null);
		w.writeInt32FromLong(ref.length, null, null);
		w.writeBytes(ref, 0, ref.length, null);
		w.writeInt32FromLong(1, null, null);
		w.writeInt32FromLong(0, null, null);
		// readBody must take the OXID, the IRemUnknown IPID, the version and the StdObjRef out of
		// this answer.
		rpc.readBody(reader(orpcThat(w)));
		assertEquals(0x0102030405060708L, rpc.getOxid());
		assertEquals(remUnknown, rpc.getRemUnknownIpid());
		assertEquals(3, rpc.serverMinorVersion);
		assertEquals(ipid, rpc.getStdObjRef().getIpid());
	}

	@Test
	public void remoteActivationOnAThreadThatOpenedNoChannel() throws Exception {
		// a pooled channel is taken without setting the thread's authenticator
		FutureTask request = new FutureTask(new Callable() {
			public Object call() throws IOException {
				return body(new ActivationRpc(new Uuid(), new Uuid()));
			}
		});
		// The request is built on a new thread that has opened no channel; the impersonation level
		// must still come out as 1.
		new Thread(request).start();
		NDRReader in = args((byte[]) request.get());
		in.readUuid(null, null);
		in.readUnsignedInt(null, null);
		in.readUnsignedInt(null, null);
		assertEquals(1, in.readUnsignedInt(null, null));
	}

	@Test
	public void resolveOxid() throws IOException {
		ResolveRequest rpc = new ResolveRequest(0x1122334455667788L);
		// as OxidResolver reads ResolveOxid2
		NDRReader in = reader(body(rpc));
		assertEquals(0x1122334455667788L, in.readHyper(null, null));
		assertEquals(1, in.readShort(null, null));
		assertEquals(1, in.readLong(null, null));
		assertEquals(7, in.readShort(null, null));

		// as OxidResolver answers
		Uuid remUnknown = new Uuid();
		NDRWriter w = writer();
		// A fresh referent id comes first, then the empty bindings and the IRemUnknown IPID;
		// readBody must return that IPID and a non-null bindings object even though the array is
		// empty.
		w.writeLong(w.nextReferentId(), null, null);
		w.writeLong(2, null, null);
		emptyBindings(w);
		w.writeUuid(remUnknown, null);
		w.writeLong(1, null, null);
		w.writeShort(5, null, null);
		w.writeShort(2, null, null);
		w.writeLong(0, null, null);
		rpc.readBody(reader(w.toByteArray()));
		assertEquals(remUnknown, rpc.getRemUnknownIpid());
		assertNotNull(rpc.getStringBindings());
	}

	@Test
	public void queryInterface() throws IOException {
		Uuid ipid = new Uuid(), iid = new Uuid(), found = new Uuid();
		RemQueryInterfaceRpc rpc = new RemQueryInterfaceRpc(ipid, iid);
		// as ExporterRegistry reads RemQueryInterface
		NDRReader in = args(body(rpc));
		assertEquals(ipid, in.readUuid(null, null));
		assertEquals(30, in.readUInt32(null, null));
		assertEquals(1, in.readInt32(null, null));
		in.readUInt32(null, null);
		assertEquals(iid, in.readUuid(null, null));

		// as ExporterRegistry answers, the reference written by StdObjRef
		NDRWriter w = writer();
		w.writeUInt32(w.nextReferentId(), null, null);
		w.writeUInt32(1, null, null);
		w.writeUInt32(0, null, null);
		w.writeUInt32(w.nextReferentId(), null, null);
		new StdObjRef(5L, 6L, null, found).write(w);
		w.writeUInt32(0, null, null);
		// readBody must take the interface reference out of the one result.
		rpc.readBody(reader(orpcThat(w)));
		assertEquals(found, rpc.getObjRef().getIpid());

		// an unknown IPID: ExporterRegistry answers no results
		w = writer();
		// An ExporterRegistry with no exports answers for the unknown IPID, and reading that
		// answer back must throw.
		new ExporterRegistry(null).handleRemQueryInterface(args(body(rpc)), w);
		try {
			new RemQueryInterfaceRpc(ipid, iid).readBody(reader(orpcThat(w)));
			fail();
		}
		catch (RuntimeException expected) {
		}
	}

	@Test
	public void addRefAndReleaseBodies() throws IOException {
		Uuid a = new Uuid();
		// RemAddRef of 3 references, as ExporterRegistry reads it
		NDRReader in = args(body(new ReleaseRefRpc(a, 3)));
		assertEquals(1, in.readInt32(null, null));
		in.readUInt32(null, null);
		assertEquals(a, in.readUuid(null, null));
		assertEquals(3, in.readUInt32(null, null));
		assertEquals(0, in.readUInt32(null, null));

		// RemRelease of 2
		in = args(body(new PingSetRpc(a, 2)));
		assertEquals(1, in.readInt32(null, null));
		assertEquals(1, in.readUInt32(null, null));
		assertEquals(a, in.readUuid(null, null));
		assertEquals(2, in.readUInt32(null, null));

		// ExporterRegistry answers both; the IPID is unknown there: RemAddRef fails with 1
		NDRWriter w = writer();
		// The release answer is read back to show that it carries no error, unlike the add-ref
		// answer that follows.
		new ExporterRegistry(null).handleRemRelease(args(body(new PingSetRpc(a, 2))), w);
		new PingSetRpc(a, 2).readBody(reader(orpcThat(w)));
		w = writer();
		new ExporterRegistry(null).handleRemAddRef(args(body(new ReleaseRefRpc(a, 3))), w);
		try {
			new ReleaseRefRpc(a, 3).readBody(reader(orpcThat(w)));
			fail();
		}
		catch (AutomationException e) {
			assertEquals(1, e.getCode());
		}
	}

	@Test
	public void isConnectedAndBatch() throws IOException {
		Uuid a = new Uuid();
		// IsConnectedRpc sends only the IPID, and an answer of one zero word reads as connected.
		assertEquals(a, args(body(new IsConnectedRpc(a))).readUuid(null, null));
		NDRWriter w = writer();
		w.writeUInt32(0, null, null);
		IsConnectedRpc rpc = new IsConnectedRpc(a);
		rpc.readBody(reader(orpcThat(w)));
		assertTrue(rpc.isConnected());

		// The batch request's first field is the count it was built with; five zero words are
		// enough of an answer for readBody to accept.
		assertEquals(4, args(body(new RemQueryInterfaceBatchRpc(4))).readUnsignedInt(null, null));
		w = writer();
		for (int i = 0; i < 5; i++)
			w.writeUInt32(0, null, null);
		new RemQueryInterfaceBatchRpc(4).readBody(reader(orpcThat(w)));
	}

	@Test
	public void faultBecomesAutomationException() throws IOException {
		NetworkAddress na = address("fault-host");
		// The endpoint throws a coded exception for every call, and the client must turn it into
		// an AutomationException with the same code.
		RpcChannel c = channel(na, new Handler() {
			public byte[] answer(int opnum, byte[] body) throws IOException {
				throw new CodedIOException(0x80070005L);
			}
		});
		IsConnectedRpc rpc = new IsConnectedRpc(new Uuid());
		rpc.setVersion(5, 7);
		try {
			rpc.invoke(RpcChannel.get(na, null, null), new Uuid(), 0, ComConstants.IID_IREM_UNKNOWN);
			fail();
		}
		catch (AutomationException e) {
			assertEquals(0x80070005L, e.getCode());
		}
		// Even after the call fails, the channel must be handed back, so inUse is false.
		assertFalse(c.inUse);
	}
}
