/*
 * Parses a small XML-like settings format recursively: each instance consumes one element from the
 * shared PushbackReader. It skips leading processing instructions, reads the tag name and
 * double-quoted attributes, then either ends at "/>" or gathers content up to the matching closing
 * tag. Nested elements become child instances and other characters are appended to text. Helpers
 * peek by reading a character and unreading it, and readChar expands entity references. Malformed
 * input throws RuntimeException with a translated message; early end of input throws EOFException.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class SettingsReader {
	String tagName = "", text = "";
	Hashtable attributes = new Hashtable();
	Vector children = new Vector();
	PushbackReader reader;
	char currentChar;
	boolean escaped;	// currentChar came from an entity

	void readChar() throws IOException {
		int i = reader.read();
		if (i == -1)
			throw new EOFException();
		currentChar = (char) i;
		// The flag lets the constructor treat an entity-produced '<' as text instead of as a tag
		// start.
		escaped = currentChar == '&';
		if (escaped)
			readEntity();
	}	
	void readEntity() throws IOException {
		String entityName = "";
		int i = reader.read();
		if (i == -1)
			throw new EOFException();
		currentChar = (char) i;
		// Collects characters up to ';', so "&xx;" yields the name "xx"; only the one recognized
		// name becomes '<', any other throws.
		while (currentChar != ';') {
			entityName += currentChar;
			i = reader.read();
			if (i == -1)
			throw new EOFException();
			currentChar = (char) i;
		}
		if (entityName.equals(decodeString("")))
			currentChar = '<';
		else
			throw new RuntimeException(
				Messages.translate(Messages.UNKNOWN_TH, entityName));
	}		
	SettingsReader(PushbackReader r) throws IOException {
		reader = r;
		readProlog();
		readAttributes();
		readChar();
		if (currentChar == '/') {
			expectChar('>');
			return;
		}
		// The character after the attributes was not '/', so it is pushed back and expectChar
		// requires it to be '>'.
		reader.unread(currentChar);
		expectChar('>');
		while (true) {
			readChar();
			if (currentChar == '<' && !escaped) {
				skipWhitespace();
				readChar();
				if (currentChar == '/') {
					readClosingTag();
					return;
				}
				// Pushed back in reverse so the child reads '<' first; this needs a reader built
				// with a pushback buffer of at least two.
				reader.unread(currentChar);
				reader.unread('<');
				// The child consumes its whole element through its closing tag, leaving the reader
				// just after it.
				children.addElement(new SettingsReader(reader));
			} else
				text += currentChar;
		}
	}	
	private void readProlog() throws IOException {
		expectChar('<');
		readChar();
		if (currentChar == '?') {
			// Skips the processing instruction, then reads the tag after it.
			while (true) {
				if (currentChar == '>') {
					// Recursing after '>' lets any number of leading processing instructions be
					// skipped before the real tag.
					readProlog();
					return;
				}
				readChar();
			} 
		} else {
			reader.unread(currentChar);
			tagName = readName();
			skipWhitespace();
		}
	}	
	private void readAttributes() throws IOException {
		skipWhitespace();
		readChar();
		while (true) {
			// Pushed back so the constructor sees the '/' or '>' itself.
			if (currentChar == '/' || currentChar == '>') {
				reader.unread(currentChar);
				return;
			}
			reader.unread(currentChar);
			String name = readName(), value = "";
			expectChar('=');
			expectChar('"');
			readChar();
			while (true) {
				// The value runs to the next quote, and an attribute repeated later replaces the
				// earlier value in the table.
				if (currentChar == '"')
					break;
				value += currentChar;
				readChar();
			}
			attributes.put(name, value);
			skipWhitespace();
			readChar();
		}
	}	
	void readClosingTag() throws IOException {
		String name = readName();
		// Names must match exactly, including case.
		if (!name.equals(tagName))
			throw new RuntimeException(
				Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED, name, tagName));
		expectChar('>');
	}	
	String readName() throws IOException {
		String name = "";
		readChar();
		// Names are letters, digits and underscores; the first other character is pushed back for
		// the caller.
		while (Character.isLetterOrDigit(currentChar)
			|| currentChar == '_')
			{
			name += currentChar;
			readChar();
		}
		if (currentChar == -1)
			throw new EOFException();
		reader.unread(currentChar);
		if (name.length() == 0)
			throw new RuntimeException(Messages.NAME_EXPECTED);
		return name;
	}	
	void skipWhitespace() throws IOException {
		// Always reads at least one character, then pushes back the first non-whitespace one, so
		// the caller's next read sees it.
		readChar();
		while (currentChar != -1 && Character.isWhitespace(currentChar))
			readChar();
		reader.unread(currentChar);
	}	
	void expectChar(char c) throws IOException {
		// Whitespace is allowed before the expected character.
		skipWhitespace();
		readChar();
		if (currentChar != c)
			throw new RuntimeException(
				Messages.translate(Messages.CHAR_EXPECTED, new Character(c)));
	}	
	/**
	 * Same position-keyed XOR scheme as the other classes, with its own keys.
	 */
	private static String decodeString(String s) {
		char as[] = s.toCharArray();
		int i = as.length;
		for (int j = 0; j < i; j++)
			switch (j % 5) {
				case 0 : as[j] ^= 0x05; break;
				case 1 : as[j] ^= 0x02; break;
				case 2 : as[j] ^= 0x54; break;
				case 3 : as[j] ^= 0x5c; break;
				default: as[j] ^= 0x63; break;
			}
		return new String(as);
	}
}
