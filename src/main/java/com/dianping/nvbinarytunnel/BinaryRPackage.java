/*
 * Immutable result of unpacking one received frame: its payload, the TLS receive timestamp, and
 * the time taken until the frame was complete, as carried in BinaryFrame. Both constructors are
 * private, so instances come only from from.
 */
package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

public class BinaryRPackage {

    private final ByteBuffer data;
    private final long receivedTimestamp;
    private final long decryptElapse;

    private BinaryRPackage(ByteBuffer data) {
        this(data, 0, 0);
    }

    private BinaryRPackage(ByteBuffer data, long receivedTimestamp, long decryptElapse) {
        this.data = data;
        this.receivedTimestamp = receivedTimestamp;
        this.decryptElapse = decryptElapse;
    }


    public static BinaryRPackage from(ByteBuffer data, long receivedTimestamp, long decryptElapse) {
        return new BinaryRPackage(data, receivedTimestamp, decryptElapse);
    }

    public ByteBuffer data() {
        return data;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public long getDecryptElapse() {
        return decryptElapse;
    }
}
