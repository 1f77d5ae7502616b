/*
 * Holds one volatile flag and posts events only when it flips, so repeated connect or disconnect
 * reports post nothing.
 */
package com.dianping.horai.locallan.connect

import org.greenrobot.eventbus.EventBus

/**
 * 记录本机是否与 POS 保持连接; 状态变化时发 DeviceStatusChangeEvent (1 已连接, 2 断开)
 */
object DeviceConnectReportManager {

    @Volatile
    private var connected = false

    fun hasConnected(): Boolean = connected

    fun recordDeviceConnected() {
        if (!connected) {
            connected = true
            EventBus.getDefault().post(DeviceStatusChangeEvent(1))
        }
    }

    /**
     * 一次连接失败; 已没有连着的设备时算作断开
     */
    fun recordDeviceConnectErrorMsg(msg: String?) {
        // A failure report counts as a disconnect only while the flag says connected and the
        // connect manager lists no remaining link.
        if (connected && LocalConnectManager.getInstance().loadConnectedList().isEmpty()) {
            recordDeviceDisConnect()
        }
    }

    fun recordDeviceDisConnect() {
        if (connected) {
            connected = false
            EventBus.getDefault().post(DeviceStatusChangeEvent(2))
        }
    }
}
