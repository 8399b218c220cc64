package com.lantelio.jintegra;

/**
 * The constants of the connection-oriented DCE RPC common header, by index.
 */
interface HeaderConstants {
	int getValue(int n);
}
