/*
 * Represents a LAN device tied to one Netty channel; its addresses come from that channel and its
 * replies go out as frames over it.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;

import io.netty.channel.Channel;

/**
 * 局域网设备, 包着它的 netty channel; 地址取自 channel
 */
public class NettyDevice extends BaseDevice {
    /**
     * transient, so Gson neither stores nor restores it; a device read from storage has no channel
     * until setChannel is called.
     */
    private transient Channel channel;

    /**
     * Gson uses this no-argument constructor when it rebuilds stored records.
     */
    public NettyDevice() {
    }

    public NettyDevice(Channel channel) {
        setChannel(channel);
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
        // A null channel leaves the earlier addresses in place.
        if (channel != null) {
            setRemoteAddress(NettyUtil.getRemoteIp(channel));
            setLocalAddress(NettyUtil.getLocalIp(channel));
        }
    }

    @Override
    protected void reply(int what, String replyObj) {
        // The three-argument constructor puts what into code, with index and apiVersion 0; when
        // there is no active channel the reply is dropped.
        ChannelGroups.send(channel, new Message(0, what, replyObj));
    }
}
