/*
 * Callbacks for a Bluetooth scan: found devices, plus integer states of the adapter, discovery and
 * bonding.
 */
package com.dianping.edmobile.ble.listener;

import com.dianping.edmobile.ble.BleDevice;

/**
 * 蓝牙扫描回调
 */
public interface OnBleDiscoverListener {
    void onFoundNewDevice(BleDevice device);

    void onBleOnOffChanged(int state);

    void onDiscoverStatusChanged(int state);

    void onBondStatusChanged(int state);
}
