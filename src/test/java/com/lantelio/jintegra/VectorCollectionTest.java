package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** A Java Vector seen by COM clients as a collection, through _CollectionProxy's description. */
public class VectorCollectionTest {

	/**
	 * VT_ERROR (10) with this code marks an optional argument the caller left out.
	 */
	static final Variant MISSING = new Variant(null, 10, new Integer(0x80020004));

	@BeforeClass
	public static void licensed() {
		ServerObjectTest.licensed();
	}

	/** The in-parameters: each a pointer to a variant. */
	static NDRWriter variants(Object[] values) throws IOException {
		NDRWriter w = CustomInterfaceTest.writer();
		for (int i = 0; i < values.length; i++) {
			// Each variant is preceded by the nonzero referent of its pointer.
			w.writeInt32FromLong(1, null, null);
			Variant.fromJava(null, values[i]).write(w);
		}
		return w;
	}

	@Test
	public void countItemAddRemoveAndEnumerator() throws Exception {
		Vector vector = new Vector();
		// the names of the Collectionable classes are hidden: none is found
		assertNull(_CollectionProxy.findCollectionable(vector));
		JavaUtilVectorCollector col = new JavaUtilVectorCollector();
		assertTrue(col.canHandle(vector));

		// _CollectionProxy's members, under the Java names (theirs are hidden)
		String[] names = { "item", "add", "count", "remove", "_NewEnum" };
		MemberDesc[] members = _CollectionProxy.interfaceDesc.dispatchMembers;
		MemberDesc[] named = new MemberDesc[members.length];
		// names must hold at least as many entries as the interface has dispatch members.
		for (int i = 0; i < members.length; i++)
			named[i] = new MemberDesc(names[i], members[i].paramTypes, members[i].params);
		// 7 is the opnum of the first member: item 7, add 8, count 9, remove 10, _NewEnum 11, the
		// order of names.
		InterfaceDesc desc = new InterfaceDesc(new Uuid(), Collectionable.class, null, 7, named);
		// intfs is static; the description stays registered after the test.
		InterfaceDesc.intfs.put(desc.iid, desc);

		// what ServerObject does for the collection interface (its id is hidden)
		ServerObject so = new ServerObject(vector, null);
		so.addIntermediary(desc.iid, col);
		Uuid ipid = new Uuid();
		so.registerInterface(ipid, desc.iid);

		// add: one value and three omitted optional arguments; the reply is 0.
		assertEquals(0, ServerObjectTest.call(ipid, 8, variants(new Object[] { "a", MISSING, MISSING, MISSING })).readInt32(null, null));
		ServerObjectTest.call(ipid, 8, variants(new Object[] { "b", MISSING, MISSING, MISSING }));
		assertEquals(2, vector.size());

		NDRWriter out = CustomInterfaceTest.writer();
		// A key as the second argument is refused: the same code is returned and written to the
		// reply.
		AutomationException ae = so.dispatchCall(CustomInterfaceTest.reader(variants(new Object[] { "c", "key", MISSING, MISSING })), out, ipid, 8);
		assertEquals(2147614725L, ae.getCode());
		assertEquals(2147614725L, CustomInterfaceTest.reader(out).readUInt32(null, null));

		assertEquals(2, ServerObjectTest.call(ipid, 9, CustomInterfaceTest.writer()).readInt32(null, null));

		// item is 1-based: index 2 of a and b gives b.
		NDRReader r = ServerObjectTest.call(ipid, 7, variants(new Object[] { new Integer(2) }));
		// The 4 bytes before the variant are skipped.
		r.readUInt32(null, null);
		Variant item = new Variant(null);
		item.read(r);
		assertEquals("b", item.getVARIANT());
		// The HRESULT 0 follows the variant.
		assertEquals(0, r.readInt32(null, null));

		// remove(1) takes out a, leaving b for the enumerator below.
		ServerObjectTest.call(ipid, 10, variants(new Object[] { new Integer(1) }));
		assertEquals(1, vector.size());

		// _NewEnum: its result goes out as an OBJREF of IUnknown, whose hidden id stops the write
		try {
			so.dispatchCall(CustomInterfaceTest.reader(CustomInterfaceTest.writer()), CustomInterfaceTest.writer(), ipid, 11);
			fail();
		} catch (CodedIOException stop) {
			assertEquals(0x8001FFFFL, stop.getCode());
		}
		// Asked of the collector directly, as the remote call stops at the write.
		Enumeration e = col._NewEnum();
		assertTrue(e instanceof EnumerationWrapper);
		assertEquals("b", e.nextElement());
		assertFalse(e.hasMoreElements());
	}

	@Test
	public void variantEnumerationEndsWhereItsEnumeratorDoes() throws Exception {
		final Object[] items = { "a", "b" };
		// IEnumVARIANT::Next of a remote enumerator, answered here
		VariantEnumeration e = new VariantEnumeration(null) {
			int next;
			// args[1] takes the item, args[2] the count fetched; once the items run out neither is
			// set, and the enumeration must end there.
			protected Object vtblInvoke(String name, int index, Object[] args) {
				if (next < items.length) {
					((Object[]) args[1])[0] = items[next++];
					((int[]) args[2])[0] = 1;
				}
				return null;
			}
		};
		Vector seen = new Vector();
		while (e.hasMoreElements())
			seen.addElement(e.nextElement());
		assertEquals(Arrays.asList(items), seen);
	}
}
