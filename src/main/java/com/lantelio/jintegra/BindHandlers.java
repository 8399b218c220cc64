package com.lantelio.jintegra;

/**
 * The handlers a connection hands its requests to: requests on an object
 * (an IPID in the PDU) go to the exported objects, the others to the
 * OXID resolver.
 */
final class BindHandlers {

    /**
     * Both come from OxidResolver, so every connection hands its requests to the same two
     * handlers.
     */
    static final ExporterRegistry objectHandler = OxidResolver.objectTable;

    static final OxidResolver defaultHandler = OxidResolver.instance;
}
