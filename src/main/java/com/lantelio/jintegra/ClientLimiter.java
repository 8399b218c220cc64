package com.lantelio.jintegra;

/**
* Counts the active client connections and tells whether another
* one may be allowed under a given maximum.
*/
class ClientLimiter implements Unreferenced
{
	/** The number of active connections*/ 
	private static Integer activeCount = new Integer(0);
	private static Object lock = new Object();
	
	private static ClientLimiter instance = null;
	
	// static initialization
	static {
		instance = new ClientLimiter();
		Cleaner.addUnreferencedListener(instance);
	}

	/** Only the static initializer creates the instance */
	private ClientLimiter()
	{
	}

	/**
	*  Called by the Cleaner when an object is no longer referenced.
	*  Removes a connection unless the object's class name starts
	*  with the excluded prefix.
	*
	*  @param obj the object.
	*/
	public void objectUnreferenced(Object	obj)
	{
		String name = obj.getClass().getName();
		if (name.startsWith(decode("")) == false)
		{
			removeConnection();
		}
	}

	/**
	*  Get the number of currently active connections.
	*
	*  @return the number of active connections.
	*/
	protected static int getActiveConnections()
	{
		synchronized(lock)
		{
			return activeCount.intValue();
		}
	}

	/**
	*   Determine if the caller is allowed to have a server object.
	*   The caller is counted in either case.
	*   The method is thread safe.
	*
	*   @return true if the count was below the maximum.
	*   @param  max The maximum number of active connections allowed.
	*/
	protected static boolean canIAllowClient(int max)
	{
		synchronized(lock)
		{
			try
			{
				int count = activeCount.intValue();
				if (count < max) 
				{
					count++;
					activeCount = new Integer(count);
					return true;
				}
				// a refused client is counted as well
				count++;
				activeCount = new Integer(count);
			}
			catch (Exception e)
			{
			}
			return false;
		}
	}
	
	/**
	*   Remove an active connection from the count so that 
	*   another one can be allowed.
	*/
	protected static void removeConnection()
	{
		synchronized(lock)
		{
			try
			{
				int count = activeCount.intValue();
				count--;
				if (count >= 0) activeCount = new Integer(count);
			}
			catch (Exception e){}
		}
	}

	private static String decode(String data)
	{
		char [] c = data.toCharArray();
		for (int i = 0, n = c.length; i < n; i++) {
			switch (i%5) {
				case 0:
					c[i] = (char)(((int)c[i])^123);
					break;
				case 1:
					c[i] = (char)(((int)c[i])^19);
					break;
				case 2:
					c[i] = (char)(((int)c[i])^71);
					break;
				case 3:
					c[i] = (char)(((int)c[i])^26);
					break;
				default:
					c[i] = (char)(((int)c[i])^105);
					break;
			}
		}
		return new String(c);
	}
}
