package com.lantelio.jintegra;

/**
 * Marks a part of an RPC PDU that the runtime reads or writes.
 */
interface Pdu {
}
