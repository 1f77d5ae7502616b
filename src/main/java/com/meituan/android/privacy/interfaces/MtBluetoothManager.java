package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import java.util.List;

/**
 * Guarded BluetoothManager as the privacy layer hands it out (DefBluetoothMgr is its default).
 */
public interface MtBluetoothManager {

    int getConnectionState(BluetoothDevice device, int profile);

    List<BluetoothDevice> getConnectedDevices(int profile);

    List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states);
}
