package com.dianping.edmobile.bluetoothserver.listener;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;

public interface OnBluetoothDiscoverListener {
    /** 1: enabled, 0: disabled */
    void onBlueToothStatusChanged(int status);

    /** 0: discovering, 1: finished without results, 2: finished with results */
    void onDiscoverStatusChanger(int status);

    /** 0: not connected, 1: connected, 2: connecting */
    void onConnectStatusChanged(int status);

    void newFoundedDevice(BluetoothServerDevice device);
}
