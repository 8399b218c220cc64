/*
 * Builds the request that asks a server to create an object of a given class and return one
 * interface, then parses the reply into an OXID, an optional network address, the IPID of the
 * server's IRemUnknown, the server's COM version and a StdObjRef. writeBody writes the request
 * body in one of two layouts, chosen by the static async setting, and readBody fills the fields
 * that the getters return. The getters therefore return null or zero until readBody has run. Every
 * NDR section that a method begins is also ended in that method, unless readBody throws first.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The ActivationRpc Class represents the RPC for creating a new COM/DCOM object
 */
class ActivationRpc extends Rpc {

    private Uuid clsid;
    private Uuid remUnknownIpid;
    private Uuid iid;
    private long oxid;
    private StdObjRef objRef;
    private NetworkAddress address;
    /**
     * Read once when the class is initialised, so a later change to Config does not switch the
     * layout this class writes.
     */
    private static boolean async = Config.isAsync();


    /** The server's COM version read from the response: major */
    int serverMajorVersion;

    /** The server's COM version read from the response: minor */
    int serverMinorVersion;

    //**********************************************************************************************************************
    // Constructors
    //**********************************************************************************************************************

    /**
     * Creates an ActivationRpc object
     */
    ActivationRpc(Uuid clsid, Uuid iid) {
        // Both ids are stored as given and written into every request body: clsid names the class
        // to create and iid the interface requested.
        this.clsid = clsid;
        this.iid = iid;
    }

    //**********************************************************************************************************************
    // Public methods
    //**********************************************************************************************************************

    long getOxid() {
        // Zero until readBody has parsed a response.
        return oxid;
    }

    /** Returns the IPID of the server's IRemUnknown */
    Uuid getRemUnknownIpid() {
        return remUnknownIpid;
    }

    StdObjRef getStdObjRef() {
        return objRef;
    }

    NetworkAddress getNetworkAddress() {
        return address;
    }

    //**********************************************************************************************************************
    // Implement abstract methods in superclass
    //**********************************************************************************************************************

    String getTypeName() {
        return decode("");
    }

    //**********************************************************************************************************************
    // Async write
    //**********************************************************************************************************************
    void writeBodyAsync(NDRWriter buffer) throws IOException {

        // The async layout starts with the bind header and the class id, followed by two
        // sub-sections of two zero longs each.
        buffer.begin(decode(""));
        writeBind(buffer);
        buffer.writeUuid(clsid, decode(""));

        // Leg sub 1
        buffer.begin(decode(""));
        buffer.writeUnsignedLong(0L, decode(""), decode(""));
        buffer.writeUnsignedLong(0L, decode(""), decode(""));
        buffer.end();

        // Leg sub 2
        buffer.begin(decode(""));
        buffer.writeUnsignedLong(0L, decode(""), decode(""));
        buffer.writeUnsignedLong(0L, decode(""), decode(""));
        buffer.end();

        Authenticator authenticator = Authenticator.current();
        // With no current Authenticator the impersonation level sent is 1. Unlike writeBody, this
        // path uses the level of a NullAuth instance instead of replacing it with 1.
        long auth = authenticator == null ? 1 : authenticator.getImpersonationLevel();

        buffer.writeUnsignedLong(auth, decode(""), decode(""));

        buffer.writeUnsignedLong(-1L, decode(""), decode(""));
        buffer.writeUnsignedLong(1L, decode(""), decode(""));
        // The count of 1 written before the interface id matches the single iid sent.
        buffer.writeUuid(iid, decode(""));
        buffer.writeInt(1, decode(""), decode(""));
        buffer.begin(decode(""));
        buffer.writeUnsignedLong(1L, decode(""), decode(""));
        buffer.writeInt(7, decode(""), decode(""));
        buffer.end();
    }


    void writeBody(NDRWriter buffer) throws IOException {
        // When async is set the whole body comes from writeBodyAsync, and the return keeps the
        // layout below from being appended to it.
        if (async) {
            writeBodyAsync(buffer);
            return;
        }

        buffer.begin(decode(""));

        writeBind(buffer);

        // Write body now

        buffer.writeUuid(clsid, decode(""));

        buffer.writeUnsignedLong(0L, decode(""), decode(""));

        buffer.writeUnsignedLong(0L, decode(""), decode(""));

        Authenticator authenticator = Authenticator.current();
        // A missing authenticator and a NullAuth are treated the same, and both send impersonation
        // level 1.
        long auth = authenticator == null || authenticator instanceof NullAuth ? 1 : authenticator.getImpersonationLevel();

        buffer.writeUnsignedLong(auth, decode(""), decode(""));

        buffer.writeUnsignedLong(0L, decode(""), decode(""));

        buffer.writeUnsignedLong(1L, decode(""), decode(""));

        // The value written is the writer's current position, so it depends on every byte written
        // to this buffer before it, and reordering earlier writes changes it.
        buffer.writeUnsignedLong(buffer.position(), decode(""), decode(""));

        buffer.writeUnsignedLong(1L, decode(""), decode(""));

        buffer.writeUuid(iid, decode(""));

        buffer.writeInt(1, decode(""), decode(""));

        buffer.writeUnsignedLong(1L, decode(""), decode(""));

        buffer.writeUnsignedLong(7L, decode(""), decode(""));

        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException, AutomationException {
        // Each read consumes bytes from the reply, so the reads must stay in this order to match
        // the reply layout.
        buffer.begin(decode(""));

        readResponse(buffer);

        oxid = buffer.readHyper(decode(""), decode(""));

        long objRefConf = buffer.readUnsignedLong(decode(""), decode(""));
        // The network address is parsed only when this long is non-zero; otherwise address keeps
        // its previous value, which is null on a fresh object.
        if (objRefConf != 0) {
            buffer.readUnsignedLong(decode(""), decode(""));
            address = new NetworkAddress(buffer);
        }

        remUnknownIpid = buffer.readUuid(decode(""), decode(""));

        buffer.readUnsignedLong(decode(""), decode(""));

        buffer.begin(decode(""));
        serverMajorVersion = buffer.readShort(decode(""), decode(""));
        serverMinorVersion = buffer.readShort(decode(""), decode(""));
        buffer.end();


        // A non-zero result throws only after oxid, address, the IPID and both version numbers
        // have been stored, so those getters still return the parsed values.
        long hresult = buffer.readUnsignedLong(decode(""), decode(""));
        if (hresult != 0)
            throw new AutomationException(hresult);

        // Read Result
        buffer.readUnsignedLong(decode(""), decode(""));
        buffer.readUnsignedLong(decode(""), decode(""));
        // Two longs before the object reference and two after it are read and discarded.
        objRef = new StdObjRef(false, buffer);
        buffer.readUnsignedLong(decode(""), decode(""));
        buffer.readUnsignedLong(decode(""), decode(""));

        buffer.end();
    }

    int getOpnum() {
        // Operation number 0 in the interface this RPC is sent on.
        return 0;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // XORs each character with a key chosen by its index mod 5: indexes 0 to 3 use the keys in
        // the switch and index 4 uses the default 47. For example, index 7 gives 7 % 5 = 2 and key
        // 6. Because XOR undoes itself, applying the method twice returns the input.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 47;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 39;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
