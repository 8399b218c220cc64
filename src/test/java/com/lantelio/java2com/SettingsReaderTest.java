/*
 * Checks SettingsReader's parse of a small XML text, covering the tag name, the attributes, the
 * child elements in order and an element's text. It also checks that a closing tag that does not
 * match the open one is refused with a RuntimeException.
 */
package com.lantelio.java2com;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;

import org.junit.Test;

public class SettingsReaderTest {
	private static SettingsReader read(String text) throws IOException {
		return new SettingsReader(new PushbackReader(new StringReader(text), 2));
	}

	@Test
	public void readsNestingAttributesAndText() throws IOException {
		// The declaration and the whitespace between tags do not count as children, so top has
		// exactly two, and inner's text is kept without its tags.
		SettingsReader r = read("<?xml version=\"1.0\"?>\n<top a=\"1\" b=\"two\">\n <inner>some text</inner><empty/></top>");
		assertEquals("top", r.tagName);
		assertEquals("1", r.attributes.get("a"));
		assertEquals("two", r.attributes.get("b"));
		assertEquals(2, r.children.size());
		SettingsReader inner = (SettingsReader) r.children.elementAt(0);
		assertEquals("inner", inner.tagName);
		assertEquals("some text", inner.text);
		assertEquals("empty", ((SettingsReader) r.children.elementAt(1)).tagName);
	}

	@Test(expected = RuntimeException.class)
	public void refusesAClosingTagOfAnotherName() throws IOException {
		read("<top><inner></other></top>");
	}
}
