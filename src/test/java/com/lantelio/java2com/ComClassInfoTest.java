/*
 * Exercises ComClassInfo's analysis and the static state it shares with Main. The tests cover
 * method, field and property ids, numbered names for overloads, name overrides, the UUID cache and
 * the queue of types met during analysis. That state lives in static fields and outlasts a single
 * construction, so each test starts from reset tables. Some tests also replace Main's queue and
 * analysed-class table before building a ComClassInfo.
 */
package com.lantelio.java2com;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ComClassInfoTest {
	public static class Base {
		public int count;
		public void run(int a) {}
		public void run(String s) {}
	}
	public static class Sub extends Base {
		public void run(int a) {}
	}
	public interface Api {
		void go();
	}
	public static class Part {}
	public static class Holder {
		public Part part;
		public Part[][] parts;
		public Sub[] subs;
		public String text;
		public int n;
	}

	/**
	 * Runs before every test; without it, an override or cached UUID left by one test would change
	 * the names and ids the next one sees.
	 */
	@Before
	public void clean() {
		ComClassInfo.setNameOverrides(new Hashtable());
		ComClassInfo.setUuidCache(new Hashtable());
	}

	@Test
	public void methodIdsFollowTheTopmostOverriddenMethod() throws Exception {
		// Sub.run(int) overrides Base.run(int), so both must get the same id, while run(String) is
		// another method and must get an id of its own above METHOD_ID_BASE.
		int base = ComClassInfo.getMethodId(Base.class.getMethod("run", int.class));
		assertEquals(base, ComClassInfo.getMethodId(Sub.class.getMethod("run", int.class)));
		int other = ComClassInfo.getMethodId(Base.class.getMethod("run", String.class));
		assertTrue(other != base && base > ComClassInfo.METHOD_ID_BASE && other > ComClassInfo.METHOD_ID_BASE);
		// Setting the interface counter to 1 makes the id of the next interface method
		// predictable: INTERFACE_METHOD_ID_BASE + 1.
		ComClassInfo.nextInterfaceSeq = 1;
		assertEquals(ComClassInfo.INTERFACE_METHOD_ID_BASE + 1, ComClassInfo.getMethodId(Api.class.getMethod("go")));
	}

	@Test
	public void fieldIdsCountFromTheFieldBase() throws Exception {
		ComClassInfo info = new ComClassInfo(Sub.class, "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writing a field with index 2 must put FIELD_ID_BASE + 2, in hex, into the text written.
		info.writeField(new PrintStream(out, true), Base.class.getField("count"), 2);
		assertTrue(out.toString().contains(Integer.toHexString(ComClassInfo.FIELD_ID_BASE + 2)));
	}

	/** The wrapper's dispatch table gives both accessors of a property the id the type library gives it. */
	@Test
	public void theWrapperGivesAPropertyTheIdOfTheTypeLibrary() throws Exception {
		Main.classesAnalyzed = new Hashtable();
		ComClassInfo info = new ComClassInfo(Base.class, "");
		ByteArrayOutputStream idl = new ByteArrayOutputStream();
		info.writeIdlInterface(new PrintStream(idl, true));
		File dir = Files.createTempDirectory("j2c").toFile();
		info.writeWrapper(null, dir.getPath());
		int ids = 0;
		for (String line : Files.readAllLines(dir.listFiles()[0].toPath()))
			if (line.matches("4003[0-9a-f]{4}")) {
				ids++;
				assertTrue(line, idl.toString().contains(line + Base.class.getField("count")));
			}
		// The one field, count, has two accessors, so exactly two such lines are expected.
		assertEquals(2, ids);
	}

	@Test
	public void overloadedMethodsGetNumberedNames() throws Exception {
		ComClassInfo info = new ComClassInfo(Sub.class, "");
		Method byInt = Base.class.getMethod("run", int.class), byString = Base.class.getMethod("run", String.class);
		// The two overloads are added by hand in this order, so saveNameMappings keeps the plain
		// name for the first and numbers the second, giving run and run2.
		info.getMethods().addElement(byInt);
		info.getMethods().addElement(byString);
		info.saveNameMappings();
		assertEquals("run", ComClassInfo.getMappedName(byInt));
		assertEquals("run2", ComClassInfo.getMappedName(byString));
	}

	@Test
	public void nameOverridesRenameTheClassAndLeaveOutBlankMembers() throws Exception {
		Hashtable overrides = new Hashtable();
		// A class is overridden under its toString form and a member under its plain name. An
		// empty value maps the member to null, while a member with no override keeps its own name,
		// as hashCode shows.
		overrides.put(Sub.class + "", "Renamed");
		overrides.put("run", "");
		ComClassInfo.setNameOverrides(overrides);
		assertEquals("Renamed", new ComClassInfo(Sub.class, "").getIdlClassName());
		assertNull(ComClassInfo.getMappedName(Sub.class.getMethod("run", int.class)));
		assertEquals("hashCode", ComClassInfo.getMappedName(Sub.class.getMethod("hashCode")));
	}

	@Test
	public void theUuidCacheKeepsTheIdsOfAClass() {
		ComClassInfo first = new ComClassInfo(Sub.class, "");
		// The cache is keyed by the class name with '$' turned into '.', and the stored array
		// holds the IID at index 1; a second analysis of Sub reads it back, so the IID stays the
		// same.
		String[] ids = (String[]) ComClassInfo.getUuidCache().get(Sub.class.getName().replace('$', '.'));
		assertEquals(first.getIid() + "", ids[1]);
		assertEquals(first.getIid() + "", new ComClassInfo(Sub.class, "").getIid() + "");
	}

	/** Without the event base class an interface is analysed as one without events. */
	@Test
	public void anInterfaceIsAnalysedWithoutTheEventBaseClass() {
		ComClassInfo info = new ComClassInfo(Api.class, "");
		assertTrue(info.isInterface());
		assertEquals(1, info.getMethods().size());
	}

	/** The field types (array elements too) are queued once; String, primitives and analysed types are not. */
	@Test
	public void theAnalysisQueuesTheTypesItMeetsOnce() {
		// Holder's fields are Part, Part[][], Sub[], String and int: only Part and Sub are queued,
		// and Part only once although two fields use it.
		Main.classesToAnalyze = new Vector();
		Main.classesAnalyzed = new Hashtable();
		new ComClassInfo(Holder.class, "");
		assertEquals(new HashSet(Arrays.asList(Part.class, Sub.class)), new HashSet(Main.classesToAnalyze));
		assertEquals(2, Main.classesToAnalyze.size());
		Main.classesToAnalyze.clear();
		// Marking Sub as already analysed keeps it out of the queue on the second run.
		Main.classesAnalyzed.put(Sub.class, "");
		new ComClassInfo(Holder.class, "");
		assertEquals(Arrays.asList(Part.class), Main.classesToAnalyze);
	}
}
