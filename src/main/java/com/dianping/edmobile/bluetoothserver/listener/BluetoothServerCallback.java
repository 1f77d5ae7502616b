/*
 * Both methods are invoked from BluetoothChatService's connect thread, so UI work must be moved to
 * the main thread.
 */
package com.dianping.edmobile.bluetoothserver.listener;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;

/**
 * Result of BluetoothChatService.connect.
 */
public interface BluetoothServerCallback {
    void onConnectSuccess(BluetoothServerDevice device);

    void onConnectFailed(BluetoothServerDevice device, String msg);
}
