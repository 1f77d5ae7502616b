/*
 * Serializable base that holds a device's name, MAC, uuid, link type and status, addresses, port
 * and a disconnect flag through plain getters and setters. Subclasses supply the transport by
 * implementing reply(), and toString() gives a one-line summary.
 */
package com.meituan.diancan.nbconnect.core;

import java.io.Serializable;

/**
 * 一个已发现或已连接的设备: 局域网设备 (connectType 0) 或蓝牙设备 (connectType 1)。
 * connectStatus 0 未连接, 1 连接中, 2 已连接。
 */
public abstract class BaseDevice implements Serializable {
    /**
     * Fields start at null, 0 or false, so an unset device reads as connectType 0 and
     * connectStatus 0.
     */
    private String deviceName;
    private String macAddress;
    private String uuid;
    private int connectType;
    private int connectStatus;
    private String remoteAddress;
    private String localAddress;
    private boolean doDisConnect;
    private int port;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * Any int is stored as given; the 0/1 meaning in the class comment is not checked here.
     */
    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Any int is stored as given, with no check that it is 0, 1 or 2.
     */
    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public boolean isDoDisConnect() {
        return doDisConnect;
    }

    public void setDoDisConnect(boolean doDisConnect) {
        this.doDisConnect = doDisConnect;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 给该设备回复一条消息
     */
    protected abstract void reply(int what, String replyObj);

    @Override
    public String toString() {
        // localAddress and doDisConnect are left out. A device with nothing set prints its class
        // name, then {deviceName=null, uuid=null, connectType=0, connectStatus=0,
        // remoteAddress=null, macAddress=null, port=0}.
        return getClass().getSimpleName() + "{deviceName=" + getDeviceName()
                + ", uuid=" + getUuid()
                + ", connectType=" + getConnectType()
                + ", connectStatus=" + getConnectStatus()
                + ", remoteAddress=" + getRemoteAddress()
                + ", macAddress=" + getMacAddress()
                + ", port=" + getPort() + "}";
    }
}
