package com.dianping.edmobile.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果过滤, 返回 true 的设备才上报
 */
public interface OnDisCoverFilter {
    boolean filter(BluetoothDevice device);
}
