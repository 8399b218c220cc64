package com.lantelio.jintegra;

/**
 * No authentication on a channel: nothing is added to the bind or the
 * requests.
 */
class NullAuth extends Authenticator {

	NullAuth() {
		super(null);
	}
}
