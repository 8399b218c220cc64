package com.lantelio.jintegra;

/**
 * The IEnumConnections enumerator of a remote connection point, with the
 * credentials to reach it.
 */
class ConnectionPointEnum {

    private StdObjRef objRef;
    private AuthInfo authInfo;

    ConnectionPointEnum(StdObjRef objRef, AuthInfo authInfo) {
        // The credentials travel with the reference, since calls through a StdObjRef take them.
        this.objRef = objRef;
        this.authInfo = authInfo;
    }
}
