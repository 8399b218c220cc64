package com.lantelio.jintegra;

import static org.junit.Assert.*;

import org.junit.Test;

public class UuidTest {

	@Test
	public void generatesDistinctIdsInTheUuidTextLayout() {
		Uuid a = new Uuid();
		Uuid b = new Uuid();
		assertNotEquals(a.toString(), b.toString());
		assertTrue(a.toString(), a.toString().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(a, new Uuid(a.toString().toUpperCase()));
	}
}
