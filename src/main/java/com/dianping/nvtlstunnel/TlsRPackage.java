/*
 * Pairs a received buffer with its receive timestamp in final fields, built only through from(),
 * as TlsUnPacker does for each core package.
 */
package com.dianping.nvtlstunnel;

import java.nio.ByteBuffer;

public class TlsRPackage {
    private final ByteBuffer data;
    private final long receivedTimestamp;


    public static TlsRPackage from(ByteBuffer data, long receivedTimestamp) {
        return new TlsRPackage(data, receivedTimestamp);
    }

    private TlsRPackage(ByteBuffer data, long receivedTimestamp) {
        this.data = data;
        this.receivedTimestamp = receivedTimestamp;
    }

    public ByteBuffer data() {
        return data;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }
}
