package com.lantelio.jintegra;

/**
 * Marks an RPC call that looks up the RPC header constants through
 * <code>InternalInstanciator.getObj(this)</code>.
 */
interface CommonHeaderOwner {
}
