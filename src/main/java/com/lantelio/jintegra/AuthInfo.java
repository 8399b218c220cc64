package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * NTLM credentials a client gives to reach a COM object on another host
 * (domain, user, password); a null AuthInfo means no authentication.
 * Also holds the credentials of the caller of the request the current
 * thread serves.
 */
public class AuthInfo {

	/**
	 * Each thread sees only its own caller. Set it back to null when a request ends, or the next
	 * request this thread serves still sees the old caller.
	 */
	private static ThreadLocal callerCredentials = new ThreadLocal();

	String domain;
	String user;
	String password;

	/**
	 * @param domain the user's domain
	 * @param user the user name
	 * @param password the user's password
	 */
	public AuthInfo(String domain, String user, String password) {
		this.domain = domain;
		this.user = user;
		this.password = password;
	}

	/** Sets the credentials of the caller served by the current thread (null when done). */
	static void setCallerCredentials(CallerCredentials credentials) {
		callerCredentials.set(credentials);
	}

	/**
	 * @return the credentials of the COM client whose request the current
	 *         thread serves, or null
	 */
	public static CallerCredentials getCallerCredentials() {
		return (CallerCredentials) callerCredentials.get();
	}
}
