/*
 * Extracts the bare ip, without the port, from a channel's remote or local socket address.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import io.netty.channel.Channel;

public class NettyUtil {
    /**
     * 对端的 ip (不含端口), 没有时为 ""
     */
    public static String getRemoteIp(Channel channel) {
        return channel == null ? "" : ipOf(channel.remoteAddress());
    }

    static String getLocalIp(Channel channel) {
        return channel == null ? "" : ipOf(channel.localAddress());
    }

    private static String ipOf(SocketAddress address) {
        // A non-Inet address and an unresolved one, whose getAddress is null, both give "".
        if (address instanceof InetSocketAddress && ((InetSocketAddress) address).getAddress() != null) {
            return ((InetSocketAddress) address).getAddress().getHostAddress();
        }
        return "";
    }
}
