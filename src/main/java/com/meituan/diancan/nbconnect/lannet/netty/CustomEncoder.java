/*
 * Writes each outgoing Message to the Netty channel as a 16-byte header followed by its data
 * bytes.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.meituan.diancan.nbconnect.core.Message;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 编码: 16 字节头 (apiVersion, index, code, length 均为大端 int) 加 UTF-8 的数据
 */
public class CustomEncoder extends MessageToByteEncoder<Message> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) {
        byte[] data = msg.getData() == null ? new byte[0] : msg.getData().getBytes(StandardCharsets.UTF_8);
        out.writeInt(msg.getApiVersion());
        out.writeInt(msg.getIndex());
        out.writeInt(msg.getCode());
        // The length is the UTF-8 byte count, not the character count: "é" gives 2, and null data
        // writes 0 and no bytes.
        out.writeInt(data.length);
        out.writeBytes(data);
    }
}
