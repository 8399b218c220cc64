package com.lantelio.jintegra;

/**
 * Marks a class that looks up the RPC header constants through
 * <code>HeaderConstantsLookup.forOwner(this)</code>.
 */
interface HeaderConstantsUser {
}
