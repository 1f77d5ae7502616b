package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.packet.Packet;

import java.nio.ByteBuffer;

/**
 * The binary form of a Packet. The layout follows the fields of Packet's receiving constructor
 * (requestId, command, variableHeader, payload), each length-prefixed:
 * int requestId, int command, int header length, header, int payload length (-1 = none), payload.
 */
public class BinaryProtocolUtils {

    public static byte[] encode(Packet packet) {
        byte[] header = packet.variableHeader != null ? packet.variableHeader : new byte[0];
        byte[] payload = packet.payload;
        ByteBuffer buffer = ByteBuffer.allocate(16 + header.length + (payload != null ? payload.length : 0));
        buffer.putInt(packet.requestId.isEmpty() ? 0 : Integer.parseInt(packet.requestId));
        buffer.putInt(packet.command);
        buffer.putInt(header.length).put(header);
        buffer.putInt(payload != null ? payload.length : -1);
        if (payload != null) {
            buffer.put(payload);
        }
        return buffer.array();
    }

    public static Packet decode(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int requestId = buffer.getInt();
        int command = buffer.getInt();
        byte[] header = new byte[buffer.getInt()];
        buffer.get(header);
        int payloadLength = buffer.getInt();
        byte[] payload = null;
        if (payloadLength >= 0) {
            payload = new byte[payloadLength];
            buffer.get(payload);
        }
        return new Packet(requestId, command, header, payload);
    }
}
