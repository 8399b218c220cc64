package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java object seen by COM clients as a collection: the members of the
 * collection interface that _CollectionProxy describes, and the test that
 * picks a Collectionable for an object.
 */
interface Collectionable
{
	Object item(Object index) throws AutomationException;

	void add(Object value, Object key, Object before, Object after) throws AutomationException;

	int count() throws AutomationException;

	void remove(Object index) throws AutomationException;

	/**
	 * The underscore-led name is the collection interface member that _CollectionProxy describes,
	 * so renaming it would break that match.
	 */
	Enumeration _NewEnum() throws AutomationException;

	/**
	 * Returns true, and takes the object as the collection, when this
	 * Collectionable can handle it.
	 */
	boolean canHandle(Object o);
}
