/*
 * Checks a license by reflectively calling a named method on a bound target object, passing the
 * name-and-version and holder buffers. bind must run before check, because a null target or method
 * name fails inside the try and surfaces as a LicenseException. Every failure reaches the caller
 * as a LicenseException.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
	This is our very general purpose license class.
  */

public class ReflectiveLicense
	implements
		License {
	/**
	  This is the object which implement the license check
	  */
	protected Object target = null;
	/**
	  This is the method which implement the check
	  */
	protected Object methodName = null;

	/**
	 * methodName is kept as Object, but check casts it to String, so a non-String name fails
	 * there.
	 */
	protected void bind(final Object target, final Object methodName) {
		this.target = target;
		this.methodName = methodName;
	}

	static Class paramClass = StringBuffer.class;

	public boolean check(boolean licenseFound, StringBuffer nameAndVersion, StringBuffer holder) {

		if (!licenseFound) {
			throw new LicenseException(xorDecode(""));
		}

		try {
			Class targetClass = target.getClass();
			// Both parameter types come from paramClass, which is loaded by name only when null.
			Class[] params = {
					paramClass == null ? (paramClass = classForName(xorDecode(""))) : paramClass,
					paramClass == null ? (paramClass = classForName(xorDecode(""))) : paramClass};
			Object[] args = {nameAndVersion, holder};
			// getMethod finds only a public method taking exactly these two parameter types.
			Method m = targetClass.getMethod((String) methodName, params);
			m.invoke(target, args);
			return true;
		} catch (Throwable t) {
			JintegraHelpers.handleThrowable(t);
			// The message of a LicenseException thrown directly or by the invoked method is kept;
			// anything else gets the decoded generic message.
			if (t instanceof LicenseException) {
				throw new LicenseException(((LicenseException) t).getMessage());
			} else if (t instanceof InvocationTargetException) {
				InvocationTargetException e = (InvocationTargetException) t;
				JintegraHelpers.handleThrowable(e.getTargetException());
				if (e.getTargetException() instanceof LicenseException) {
					throw new LicenseException(e.getTargetException().getMessage());
				}
			}
			throw new LicenseException(xorDecode(""));
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String xorDecode(String param) {
		char[] chars = param.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			int key = 96;
			// Keys repeat every five characters, and index 4 keeps 96; for example, i=7 gives
			// 7%5=2 and key 0x08.
			switch (i % 5) {
				case 0 : {
					key = 0x30;
					break;
				}
				case 1 : {
					key = 0x79;
					break;
				}
				case 2 : {
					key = 0x08;
					break;
				}
				case 3 : {
					key = 0x75;
					break;
				}
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars);
	}
}
