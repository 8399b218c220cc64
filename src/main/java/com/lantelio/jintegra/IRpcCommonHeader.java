package com.lantelio.jintegra;

/**
 * The constants of the connection-oriented DCE RPC common header, by index.
 */
interface IRpcCommonHeader {
	/**
	 * n is an index into InternalInstanciator's table; an index not listed there throws
	 * IllegalArgumentException.
	 */
	int getValue(int n);
}
