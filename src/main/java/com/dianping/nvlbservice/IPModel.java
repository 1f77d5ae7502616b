/*
 * Holds a server socket address and an int of flags. There are no setters, so both values stay as
 * constructed.
 */
package com.dianping.nvlbservice;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * IP对象包装，服务器的IP-PORT组合
 */
@SuppressWarnings("WeakerAccess")
public class IPModel {
    /**
     * IP的详细地址
     */
    private SocketAddress mAddress;
    /**
     * 标志位
     */
    private int mFlags;


    /**
     * InetSocketAddress attempts to resolve the given host and throws IllegalArgumentException for
     * a port outside 0–65535.
     */
    public IPModel(String ip, int port, int flags) {
        this(new InetSocketAddress(ip, port), flags);
    }

    public IPModel(SocketAddress address, int flags) {
        mAddress = address;
        mFlags = flags;
    }

    /**
     * @return 获取此对象的SocketAddress
     */
    public SocketAddress getAddress() {
        return mAddress;
    }

    /**
     * @return 获取标志位
     */
    public int getFlags() {
        return mFlags;
    }
}
