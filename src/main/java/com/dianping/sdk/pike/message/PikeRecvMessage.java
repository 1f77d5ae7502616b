package com.dianping.sdk.pike.message;

/**
 * A pushed message: its id, business id and payload bytes.
 */
public class PikeRecvMessage extends PikeMessage {
    private byte[] message;

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }
}
