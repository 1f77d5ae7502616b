/*
 * Holds the settings a connection needs; subclasses must supply the local id and service port and
 * may override any getter to change a default. The idle timeouts are computed from the heartbeat
 * interval, so overriding getHeartBitTimeInterval alone also moves the read and write timeouts.
 * The event handler, device name and server flag are plain mutable fields that the caller sets.
 */
package com.meituan.diancan.nbconnect.core;

import android.os.Build;

import com.meituan.diancan.nbconnect.core.event.IEventHandler;
import com.meituan.diancan.nbconnect.core.util.Util;

/**
 * 连接配置, 蓝牙和局域网共用。时间单位均为毫秒。
 */
public abstract class Config {
    /**
     * Defaults to the system model string until setDeviceName replaces it; HeartTask sends this
     * value as the heartbeat's name.
     */
    private String deviceName = Build.MODEL;
    private boolean isServer;
    private IEventHandler eventHandler;

    /**
     * 本机的唯一标识
     */
    public abstract String getUUID();

    /**
     * 局域网服务端口
     */
    public abstract int getPort();

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIp() {
        // Asks Util on every call rather than caching, so it follows network changes and yields ""
        // when no IPv4 address is up.
        return Util.getIPAddress();
    }

    /**
     * 客户端发送心跳的间隔
     */
    public long getHeartBitTimeInterval() {
        return 5000L;
    }

    /**
     * 客户端心跳的消息码
     */
    public int getHeartBitCode() {
        return 0;
    }

    /**
     * 服务端回复心跳的消息码
     */
    public int getHeartBitCodeFromServer() {
        return 1;
    }

    /**
     * 最多重连次数, 0 表示不限
     */
    public int getReConnectTimes() {
        return 0;
    }

    public long getReConnectTimeInterval() {
        return 5000L;
    }

    /**
     * 读空闲超时: 超过三次心跳间隔未收到数据即断开
     */
    public long getReadTimeout() {
        // With the default 5000 ms interval this is 15000 ms.
        return 3 * getHeartBitTimeInterval();
    }

    /**
     * 写空闲超时: 客户端此时立即补发心跳
     */
    public long getWriteTimeout() {
        // With the defaults this equals the 5000 ms heartbeat interval.
        return getHeartBitTimeInterval();
    }

    /**
     * 读写都空闲的超时, 0 表示不检测
     */
    public long getAidlTimeout() {
        return 0L;
    }

    public IEventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public boolean isServer() {
        return isServer;
    }

    public void setServer(boolean server) {
        isServer = server;
    }
}
