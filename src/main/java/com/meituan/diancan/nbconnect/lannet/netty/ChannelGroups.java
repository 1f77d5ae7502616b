/*
 * Static registry of open Netty channels in one DefaultChannelGroup, shared by server and client,
 * with lookup by remote ip and a send that checks the channel first.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.meituan.diancan.nbconnect.core.Message;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * 所有打开的局域网 channel (服务端和客户端共用)
 */
public class ChannelGroups {
    /**
     * DefaultChannelGroup removes a channel on its own once that channel closes, so the group
     * holds only channels that are not yet closed.
     */
    private static final ChannelGroup CHANNEL_GROUP = new DefaultChannelGroup("NBConnectChannelGroups", GlobalEventExecutor.INSTANCE);

    public static void add(Channel channel) {
        CHANNEL_GROUP.add(channel);
    }

    public static boolean contains(Channel channel) {
        return channel != null && CHANNEL_GROUP.contains(channel);
    }

    public static void discard(Channel channel) {
        if (channel != null) {
            CHANNEL_GROUP.remove(channel);
        }
    }

    public static int size() {
        return CHANNEL_GROUP.size();
    }

    /**
     * 断开全部 channel
     */
    public static void disconnect() {
        // close returns a future that is not awaited, so channels may still be closing when this
        // method returns.
        CHANNEL_GROUP.close();
    }

    /**
     * 断开与该 ip 的 channel
     */
    public static void disConnect(String remoteIp) {
        Channel channel = getChannelByRemote(remoteIp);
        // discard runs before close so the next lookup cannot return the same channel; the loop
        // ends once no channel with that ip is left, which covers several connections from one
        // host.
        while (channel != null) {
            discard(channel);
            channel.close();
            channel = getChannelByRemote(remoteIp);
        }
    }

    public static Channel getChannelByRemote(String remoteIp) {
        if (remoteIp == null) {
            return null;
        }
        for (Channel channel : CHANNEL_GROUP) {
            // Compares the ip only, not the port, and returns the first match in the group's
            // iteration order.
            if (remoteIp.equals(NettyUtil.getRemoteIp(channel))) {
                return channel;
            }
        }
        return null;
    }

    public static void send(Channel channel, Message message) {
        // A null or inactive channel drops the message silently; the write is asynchronous and its
        // result is not checked.
        if (channel != null && channel.isActive()) {
            channel.writeAndFlush(message);
        }
    }
}
