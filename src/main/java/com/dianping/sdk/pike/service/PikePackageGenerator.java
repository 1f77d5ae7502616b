/*
 * Converts Pike packets to and from bytes. Outgoing packets use a binary codec or JSON text,
 * chosen by the flag fixed at construction.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvnetwork.TNResponse;
import com.dianping.sdk.pike.packet.BaseBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;
import com.dianping.sdk.pike.util.GsonUtils;

public class PikePackageGenerator {

    private boolean binaryProtocolEnable;

    public PikePackageGenerator(boolean binaryProtocolEnable) {
        this.binaryProtocolEnable = binaryProtocolEnable;
    }

    /**
     * 生成待发送数据包实体
     *
     * @param requestId 请求 id
     * @param msgBean 包内容体
     */
    public Packet generateSendPacket(String requestId, BaseBean msgBean) {
        Packet packet = new Packet(requestId, msgBean, binaryProtocolEnable);
        // The encoded bytes are stored on the packet itself, so the returned Packet carries both
        // the bean and its wire form; getBytes uses the platform default charset.
        packet.buffer = binaryProtocolEnable ? BinaryProtocolUtils.encode(packet) : GsonUtils.toJsonStr(packet).getBytes();
        return packet;
    }

    /**
     * 从 buffer 解析成待发送数包实体
     */
    public Packet parseSendPacketFromBuffer(byte[] buffer) {
        Packet packet = null;
        if (buffer != null) {
            // A null buffer yields null rather than an error.
            packet = binaryProtocolEnable ? BinaryProtocolUtils.decode(buffer) : GsonUtils.fromJson(new String(buffer), Packet.class);
        }
        return packet;
    }

    /**
     * 生成收到数据包实体
     */
    public Packet generateRecvPacket(TNResponse response) {
        Packet packet = null;
        if (response != null) {
            if (response.body != null) {
                // Received packets ignore the flag: a non-null body is decoded as binary,
                // otherwise the JSON secure payload is parsed.
                packet = BinaryProtocolUtils.decode(response.body);
            } else {
                packet = GsonUtils.fromJson(response.rawSecureLoad, Packet.class);
            }
        }
        return packet;
    }
}
