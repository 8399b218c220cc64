package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The RPC IConnectionPoint::Advise: hands a local sink object to a remote
 * connection point, and gets the connection's cookie back.
 */
class Advise extends Rpc {

    Object sink;
    StdObjRef objRef;
    long cookie;

    Advise(Object sink) {
        this.sink = sink;
    }

    /** @return the reference the sink was exported under */
    StdObjRef getObjRef() {
        return objRef;
    }

    /** @return the connection's cookie */
    long getResult() {
        return cookie;
    }

    String getTypeName() {
        return "";
    }

    void writeBody(NDRWriter buffer) throws IOException {
        buffer.begin(null);
        writeBind(buffer);
        // Exporting the sink here yields the reference the connection point will call back
        // through; it stays in objRef so the caller can reach it with getObjRef.
        objRef = ExporterRegistry.marshal(sink, null, null);
        buffer.writeReferentId(null, null);
        objRef.write(buffer, ComConstants.IID_IUNKNOWN, false);
        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {
        buffer.begin(null);
        readResponse(buffer);
        cookie = buffer.readUnsignedLong(null, null);
        long hr = buffer.readUnsignedLong(null, null);
        buffer.end();
        // The cookie comes before the HRESULT in the reply, so it is read first; a nonzero HRESULT
        // throws, and the cookie is then never returned.
        if (hr != 0) {
            throw new AutomationException(hr, Messages.translate(Messages.ADVISE_ON_AND_GAVE_EXCEPTION, sink));
        }
    }

    int getOpnum() {
        return 5;
    }
}
