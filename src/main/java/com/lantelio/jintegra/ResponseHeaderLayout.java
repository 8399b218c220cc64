package com.lantelio.jintegra;

/**
 * A key for <code>InternalInstanciator.getObj</code> in static code.
 */
final class ResponseHeaderLayout {
}
