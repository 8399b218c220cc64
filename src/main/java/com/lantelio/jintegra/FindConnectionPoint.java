/*
 * Builds and parses one remote FindConnectionPoint call, opnum 4: the request carries the bind
 * data and then the sink interface id, and the response is parsed to the connection point's object
 * reference, which getResult returns once readBody has run.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The RPC IConnectionPointContainer::FindConnectionPoint: the connection
 * point of a remote object for a sink interface.
 */
class FindConnectionPoint extends Rpc {

    Uuid sinkInterfaceId;
    StdObjRef objRef;

    FindConnectionPoint(Uuid sinkInterfaceId) {
        this.sinkInterfaceId = sinkInterfaceId;
    }

    /** @return the connection point found */
    StdObjRef getResult() {
        return objRef;
    }

    String getTypeName() {
        return "";
    }

    void writeBody(NDRWriter buffer) throws IOException {
        buffer.begin(null);
        writeBind(buffer);
        buffer.writeUuid(sinkInterfaceId, null);
        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {
        buffer.begin(null);

        readResponse(buffer);

        buffer.begin(null);

        // A zero pointer in the reply means no reference came back; the following status is only
        // logged, staying 0 if it cannot be read, and the call fails.
        if (buffer.readUnsignedLong(null, null) == 0) {
            long status = 0;
            try {
                status = buffer.readUnsignedLong(null, null);
            } catch (IOException ex) {
            }
            Log.warn(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT, Long.toString(status)));
            throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT);
        }

        objRef = new StdObjRef(false, buffer);

        // Closes the inner section, then the outer one opened before readResponse.
        buffer.end();
        buffer.end();
    }

    int getOpnum() {
        return 4;
    }
}
