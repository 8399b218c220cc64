package com.lantelio.jintegra;

/**
 * Marks a class that looks up the RPC header constants through
 * <code>InternalInstanciator.getObj(this)</code>.
 */
interface HeaderConstantsUser {
}
