package com.dianping.edmobile.bluetoothserver;

import android.bluetooth.BluetoothDevice;

/**
 * A remote device of the Bluetooth server (a queue app that connects to the TV).
 */
public class BluetoothServerDevice {
    private final BluetoothDevice bluetoothDeivce;

    public BluetoothServerDevice(BluetoothDevice bluetoothDeivce) {
        this.bluetoothDeivce = bluetoothDeivce;
    }

    public BluetoothDevice getBluetoothDeivce() {
        return bluetoothDeivce;
    }
}
