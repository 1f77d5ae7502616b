package com.android.scancenter.scan.util;

/**
 * Message codes for scan handling: a found device, a channel error, a delayed stop, and a batch of
 * devices.
 */
public interface BleScanMsg {
    /**
     * 扫描到设备后的消息
     */
    int MSG_SCAN_DEVICE = 0;
    /**
     * 扫描通道错误
     */
    int MSG_SCAN_CHANNEL_ERROR = 1;
    /**
     * 停止扫描的消息
     */
    int MSG_DELAY_STOP_SCAN = 2;

    /**
     * 批量扫描设备的消息
     */
    int MSG_BATCH_SCAN_DEVICE = 16;

}
