package com.lantelio.jintegra;

/**
 * Told when an exported object is no longer referenced by any COM client
 * (see UnreferencedNotifier, Cleaner.addUnreferencedListener).
 */
interface Unreferenced
{
	/**
	 * obj is the exported object that lost its last client reference.
	 */
	void objectUnreferenced(Object obj);
}
