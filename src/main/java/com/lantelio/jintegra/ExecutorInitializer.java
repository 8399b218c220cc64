/*
 * A privileged action that prepares Dispatch and installs the executor it uses, obtained through
 * Manager from the implementation and SPI classes. It then sets the executor's idle timeout and
 * starts Dispatch. The steps must run in this order, because the executor has to be set before its
 * timeout is applied and before start.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

/* package */class ExecutorInitializer implements PrivilegedAction {

	static Class implPackageClass = ExecutorInitializer.class;
	static Class spiInterface = Executor.class;

	public Object run() {
		try {
			Dispatch.prepare();
		} catch (RuntimeException exception) {
			// The failure is printed and rethrown as a new RuntimeException that carries only the
			// message.
			System.out.println(exception);			 
			throw new RuntimeException(exception.getMessage());
		}
		// Each field is filled through loadClass only when it is null, and the loaded class is
		// cached in that field.
		Dispatch.setExecutor((Executor) Manager.get((implPackageClass != null ? implPackageClass : (implPackageClass = loadClass(decode("")))),
							(spiInterface != null ? spiInterface : (spiInterface = loadClass(decode(""))))));
		if (Dispatch.getExecutor() == null) {
			throw new RuntimeException(Messages.NO_SPI_THREAD_MANAGER);
		}
		Dispatch.getExecutor().setIdleThreadTimeout(Config.getIdleTimeoutMillis());
		Dispatch.start();
		return null;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException x) {
			// A missing class is raised as an Error, which a RuntimeException handler does not
			// catch.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	/**
	 * Applies the same position-keyed XOR as the decode in ComConstants, but with a different
	 * five-value key.
	 */
	private static String decode(String s) {
		char[] a = s.toCharArray();
		int n = a.length;
		for (int i = 0; i < n; i++) {
			char c = a[i];
			int b;
			switch (i % 5) {
			case 0:
				b = 58;
				break;
			case 1:
				b = 18;
				break;
			case 2:
				b = 8;
				break;
			case 3:
				b = 19;
				break;
			default:
				b = 118;
			}
			a[i] = (char) (c ^ b);
		}
		return new String(a);
	}

}
