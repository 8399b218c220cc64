package com.lantelio.jintegra;

/**
 * Marks a class that looks up the RPC header constants through
 * <code>InternalInstanciator.getObj(this)</code>.
 */
interface D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
