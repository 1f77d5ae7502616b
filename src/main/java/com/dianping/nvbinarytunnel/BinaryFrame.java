/*
 * Holds one frame decoded by BinaryFrameParser: its type, channel id, payload and payload length,
 * plus timing. A data frame takes receivedTimestamp from its TLS package, while pings use 0.
 * onFrameReceived records the System.nanoTime difference from that timestamp once the frame is
 * complete.
 */
package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

class BinaryFrame {
    static final byte FRAME_TYPE_OLD = -1;
    static final byte FRAME_TYPE_PING = 0;
    static final byte FRAME_TYPE_REGISTER = 1;
    static final byte FRAME_TYPE_DATA = 2;
    static final byte FRAME_TYPE_CLOSE = 3;
    static final byte FRAME_TYPE_ROUTER = 4;
    static final byte FRAME_TYPE_DEV_INFO = 5;

    byte type;
    byte channelId;
    // rawData
    ByteBuffer payload;
    int payloadLength;

    final long receivedTimestamp;
    long decryptElapse;

    BinaryFrame(long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    void onFrameReceived() {
        this.decryptElapse = System.nanoTime() - receivedTimestamp;
    }
}
