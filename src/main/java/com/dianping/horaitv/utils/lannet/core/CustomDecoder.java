/*
 * Decodes inbound bytes into Message objects. Each frame is a 16-byte header of four ints
 * (apiVersion, index, code, body length) followed by a UTF-8 body of that length. The constructor
 * hands the framing settings, in little-endian order, to Netty's LengthFieldBasedFrameDecoder.
 * decode reads the header and body itself and returns null whenever the buffer does not yet hold a
 * whole frame.
 */
package com.dianping.horaitv.utils.lannet.core;

import com.dianping.horaitv.utils.lannet.data.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

/**
 * 自定义解码器
 */

public class CustomDecoder extends LengthFieldBasedFrameDecoder {
    //定义消息/协议头 固定 16字节
    private static final int HEADER_SIZE = 16;

    private int apiVersion;

    private int index;
    private int code;
    private int length;
    private String data;

    public CustomDecoder(int maxFrameLength, int lengthFieldOffset, int
            lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean
                                 failFast) {
        super(ByteOrder.LITTLE_ENDIAN, maxFrameLength, lengthFieldOffset,
                lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (in == null) {
            return null;
        }
        if (in.readableBytes() == 0) {
            return null;
        }
        //粘包
        if (in.readableBytes() < HEADER_SIZE) {
            return null;
        }
        Message msg = null;
        try {
            //标记
            in.markReaderIndex();
            //先从网络流中读出头部信息
            apiVersion = in.readInt();
            index = in.readInt();
            code = in.readInt();
            length = in.readInt();
            //对消息的合法性进行校验
            if (length < 0 || length > in.readableBytes()) {
                //指针重置到标志处
                in.resetReaderIndex();
                // Rewinding to the mark leaves the header unread, so the next call retries the
                // whole frame. For example, with length 10 and only 6 body bytes present, nothing
                // is consumed and null is returned.
                return null;
            }
            //再继续读出body,读length的数据
            //由于传输过来的是byteBuf 因为传输过来的是string 所以需要转bytebuff转成String
            ByteBuf dataBytes = in.readBytes(length);
            byte[] dataByteArray = new byte[dataBytes.readableBytes()];
            dataBytes.readBytes(dataByteArray);
            // readBytes returned a separate buffer, which is released once its bytes are copied
            // into the array.
            dataBytes.release();
            data = new String(dataByteArray, "UTF-8");
            msg = new Message(apiVersion, index, code, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when reading the body threw, because the catch above only prints the stack
        // trace.
        return msg;
    }
}
