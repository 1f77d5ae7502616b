package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothDevice;
import java.util.List;

/**
 * Guarded BluetoothManager2 as the privacy layer hands it out (DefBluetoothManager2 is its default).
 */
public interface MtBluetoothManager2 {

    int getConnectionState(String caller, BluetoothDevice device, int profile);

    List<BluetoothDevice> getConnectedDevices(String caller, int profile);

    List<BluetoothDevice> getDevicesMatchingConnectionStates(String caller, int profile, int[] states);
}
