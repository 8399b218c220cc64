package com.lantelio.jintegra;

/**
 * A key for <code>HeaderConstantsLookup.forOwner</code> in static code.
 */
final class StaticLookupKey {
}
