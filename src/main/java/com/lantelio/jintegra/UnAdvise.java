/*
 * Builds the RPC that ends an event connection: the request is the bind data and then the cookie,
 * and the reply is checked for a non-zero HRESULT.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The RPC IConnectionPoint::Unadvise: ends the connection a cookie names.
 */
class UnAdvise extends Rpc {

    Long cookie;

    UnAdvise(Long cookie) {
        this.cookie = cookie;
    }

    String getTypeName() {
        return "";
    }

    void writeBody(NDRWriter buffer) throws IOException {
        buffer.begin(null);
        writeBind(buffer);
        // The cookie is written as an unsigned long, the value that the matching advise call
        // handed back.
        buffer.writeUnsignedLong(cookie.longValue(), null, null);
        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {
        buffer.begin(null);
        readResponse(buffer);
        long hr = buffer.readUnsignedLong(null, null);
        buffer.end();
        // A non-zero result becomes an AutomationException that carries that HRESULT as its code.
        if (hr != 0) {
            throw new AutomationException(hr, Messages.translate(Messages.UNADVISE_ON_AND_GAVE_ERROR, cookie));
        }
    }

    int getOpnum() {
        return 6;
    }
}
