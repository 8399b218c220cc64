package com.lantelio.jintegra;

/**
 * An entry of a JHashtable bucket.
 */
final class HashNode
{
	/**
	 * The identity hash is kept so that a rehash need not compute it again.
	 */
	int hash;
	Object key;
	Object value;
	HashNode next;

	HashNode(int hash, Object key, Object value, HashNode next)
	{
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
