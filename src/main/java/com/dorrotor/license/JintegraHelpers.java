package com.dorrotor.license;

/**
 * Helpers for the licence checks.
 */
public class JintegraHelpers {

	/**
	 * Rethrows the throwables that must not be swallowed.
	 */
	public static void handleThrowable(Throwable t) {
		// Any other throwable returns normally, so the caller may swallow it.
		if (t instanceof ThreadDeath)
			throw (ThreadDeath) t;
		if (t instanceof VirtualMachineError)
			throw (VirtualMachineError) t;
	}
}
