/*
 * Adapts a java.util.Vector to the Collectionable operations, addressing elements by one-based
 * position or by the element itself. canHandle must run first, since it stores the Vector that
 * item, add, count, _NewEnum and remove all read or change. When Dispatch.controlFlag is nonzero,
 * numeric arguments to add and remove are searched for as elements, not used as positions.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class JavaUtilVectorCollector implements Collectionable
{
	/**
	 * Set only by canHandle and null until then, and every other method dereferences it.
	 */
	Vector vector;

	public Object item(Object index) throws AutomationException
	{
		int i;

		// the index may arrive wrapped in an array; use its first element
		if (index != null && index.getClass().isArray())
			index = Array.get(index, 0);

		if ((index == null) || !(index instanceof Number))
			throw new AutomationException(2147614725L);

		// Converts the one-based index to zero-based, so index 1 gives element 0; both 0 and
		// size+1 fall outside and are rejected like a null element.
		i = ((Number)index).intValue() - 1;
		Object element = i < 0 || i >= vector.size() ? null : vector.elementAt(i);
		if (element == null)
			throw new AutomationException(2147614725L);
		return element;
	}

	public void add(Object value, Object key, Object before, Object after) throws AutomationException
	{
		int controlFlag = Dispatch.controlFlag;

		if (key != null)
			throw new AutomationException(2147614725L, Messages.KEY_CANNOT_BE_SPECIFIED);

		if (before != null)
		{
			int i = -1;
			if (after != null)
				throw new AutomationException(2147614725L, Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);
			if (before instanceof Number)	// we have an index form
			{
				// A numeric before is a one-based position, so before 3 inserts at slot 2 and
				// pushes the old third element down.
				i = ((Number)before).intValue() - 1;
				if (controlFlag == 0)
				{
					vector.insertElementAt(value, i);
					return;
				}
			}
			i = vector.indexOf(before);
			if (i == -1)
				throw new AutomationException(2147614725L, Messages.BEFORE_OBJECT_NOT_FOUND);
			vector.insertElementAt(value, i);
			return;
		}

		if (after != null)
		{
			int i = -1;
			if (before != null)
				throw new AutomationException(2147614725L, Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);
			if (after instanceof Number)	// we have an index form
			{
				i = ((Number)after).intValue() - 1;
				if (controlFlag == 0)
				{
					// After position n lands at zero-based n, so after 2 goes to slot 2, behind
					// the old second element.
					vector.insertElementAt(value, i + 1);
					return;
				}
			}
			i = vector.indexOf(after);
			if (i == -1)
				throw new AutomationException(2147614725L, Messages.AFTER_OBJECT_NOT_FOUND);
			vector.insertElementAt(value, i + 1);
			return;
		}

		// With neither before nor after given, the value is appended.
		vector.addElement(value);
	}

	public int count() throws AutomationException
	{
		return vector.size();
	}

	public Enumeration _NewEnum() throws AutomationException
	{
		return new EnumerationWrapper(vector.elements());
	}

	public void remove(Object index) throws AutomationException
	{
		if (index == null)
			throw new AutomationException(2147614725L);

		int i = -1;
		if (index instanceof Number)
		{
			i = ((Number)index).intValue() - 1;
			if (Dispatch.controlFlag == 0)
			{
				if (i < 0 || i >= vector.size())
					throw new AutomationException(2147614725L, Messages.OBJECT_NOT_FOUND);
				vector.removeElementAt(i);
				return;
			}
		}

		// Reached for non-numeric arguments or a nonzero controlFlag, and removes the first equal
		// element.
		if (!vector.removeElement(index))
			throw new AutomationException(2147614725L, Messages.OBJECT_NOT_FOUND);
	}

	public boolean canHandle(Object o)
	{
		if (o instanceof Vector)
		{
			// Binds this collector to the Vector; for anything else, false is returned and the
			// field is left unchanged.
			vector = (Vector)o;
			return true;
		}
		return false;
	}
}
