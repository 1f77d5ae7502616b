/*
 * Turns the inbound byte stream into Message objects. decode is overridden to read the 16-byte
 * header itself, in the field order CustomEncoder writes, so from the base class only the stored
 * frame limit matters here. A call returns null while a frame is incomplete and one Message once
 * the header and all its data have arrived.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.meituan.diancan.nbconnect.core.Message;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * 解码 CustomEncoder 写出的帧。长度为负或超过上限的帧无法再对齐, 抛出异常由 handler 关闭连接。
 */
public class CustomDecoder extends LengthFieldBasedFrameDecoder {
    //消息头 固定 16字节
    private static final int HEADER_SIZE = 16;
    /**
     * Limit for the whole frame, header included, so data may be at most maxFrameLength minus 16
     * bytes: 1008 for a limit of 1024.
     */
    private final int maxFrameLength;

    public CustomDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                         int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(ByteOrder.LITTLE_ENDIAN, maxFrameLength, lengthFieldOffset,
                lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
        this.maxFrameLength = maxFrameLength;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) {
        if (in == null || in.readableBytes() < HEADER_SIZE) {
            return null;
        }
        // Marked so that an incomplete frame can be rewound and read again from its header once
        // more bytes arrive.
        in.markReaderIndex();
        int apiVersion = in.readInt();
        int index = in.readInt();
        int code = in.readInt();
        int length = in.readInt();
        if (length < 0 || length > maxFrameLength - HEADER_SIZE) {
            // Drops everything buffered, because no later frame boundary can be found after a bad
            // length.
            in.skipBytes(in.readableBytes());
            throw new CorruptedFrameException("bad frame length " + length);
        }
        if (length > in.readableBytes()) {
            // 数据未收全, 等下次
            in.resetReaderIndex();
            return null;
        }
        byte[] data = new byte[length];
        in.readBytes(data);
        // An empty data section decodes as "", so null data sent through CustomEncoder arrives as
        // an empty string.
        return new Message(apiVersion, index, code, new String(data, StandardCharsets.UTF_8));
    }
}
