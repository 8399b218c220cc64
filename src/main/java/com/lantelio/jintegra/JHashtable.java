package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A hash table keyed by object identity (not equals), so that each Java
 * object exported keeps its own entry whatever its equals and hashCode do.
 */
final class JHashtable
{
	private HashNode[] buckets = new HashNode[101];
	private int count;

	private int indexFor(int hash, int length)
	{
		// identityHashCode can be negative and % keeps the sign, so the sign bit is cleared: hash
		// -5 gives 2147483643 % 101 = 29.
		return (hash & 0x7fffffff) % length;
	}

	synchronized Object get(Object key)
	{
		int hash = System.identityHashCode(key);
		for (HashNode n = buckets[indexFor(hash, buckets.length)]; n != null; n = n.next)
		{
			if (n.key == key)
				return n.value;
		}
		return null;
	}

	synchronized void put(Object key, Object value)
	{
		int hash = System.identityHashCode(key);
		int index = indexFor(hash, buckets.length);
		for (HashNode n = buckets[index]; n != null; n = n.next)
		{
			if (n.key == key)
			{
				n.value = value;
				return;
			}
		}
		// Grows once the entries reach three quarters of the buckets: at 75 of 101 entries the
		// table becomes 203 buckets.
		if (count >= buckets.length * 3 / 4)
		{
			rehash();
			// The bucket count has changed, so the index must be computed again.
			index = indexFor(hash, buckets.length);
		}
		buckets[index] = new HashNode(hash, key, value, buckets[index]);
		count++;
	}

	private void rehash()
	{
		HashNode[] old = buckets;
		HashNode[] grown = new HashNode[old.length * 2 + 1];
		for (int i = 0; i < old.length; i++)
		{
			for (HashNode n = old[i]; n != null; n = n.next)
			{
				int index = indexFor(n.hash, grown.length);
				// New nodes are made, so the chains in the old array stay as they were.
				grown[index] = new HashNode(n.hash, n.key, n.value, grown[index]);
			}
		}
		buckets = grown;
	}

	synchronized void remove(Object key)
	{
		int index = indexFor(System.identityHashCode(key), buckets.length);
		HashNode prev = null;
		for (HashNode n = buckets[index]; n != null; prev = n, n = n.next)
		{
			if (n.key == key)
			{
				if (prev == null)
					buckets[index] = n.next;
				else
					prev.next = n.next;
				count--;
				return;
			}
		}
	}

	/** The values; the enumeration goes over the table as it is now. */
	synchronized Enumeration elements()
	{
		return new BucketEnumerator(buckets, false);
	}
}
