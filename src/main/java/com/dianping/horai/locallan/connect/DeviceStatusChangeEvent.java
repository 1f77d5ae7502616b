/*
 * Immutable. DeviceConnectReportManager posts it on EventBus each time its connected flag flips.
 */
package com.dianping.horai.locallan.connect;

/**
 * 设备连接状况变更: 1 已连接, 2 连接断开
 */
public class DeviceStatusChangeEvent {
    private final int status;

    public DeviceStatusChangeEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
