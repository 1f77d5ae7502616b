/*
 * Plain data holder with setters only, filled in field by field. When serialized through Gson, as
 * GsonUtil does, the field names become the JSON keys. Unset numbers go out as 0, and unset
 * strings are left out because default Gson skips nulls.
 */
package com.dianping.horai.locallan.connect;

/**
 * 连接成功后发给 POS 的本机信息 (消息码 1001)
 */
public class DeviceInfo {
    private int connectType;
    private String deviceName;
    private String macAddress;
    private int port;
    private String remoteAddress;
    private String uuid;
    private String appKey;
    private int versionCode;
    private int deviceType;

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
