/*
 * Each query checks BluetoothGuard.allowed with its own SystemApi.Bluetooth constant and only then
 * calls DefBluetoothManager2 through super.
 */
package com.meituan.android.privacy.proxy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.meituan.android.privacy.constant.SystemApi;
import com.meituan.android.privacy.interfaces.def.DefBluetoothManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth manager for several businesses: each call runs only for a caller the guard lets
 * use Bluetooth (BluetoothGuard), else answers as if nothing were connected.
 */
public class MtBluetoothManagerImpl2 extends DefBluetoothManager2 {

    /**
     * The context is handed straight to DefBluetoothManager2.
     */
    public MtBluetoothManagerImpl2(Context context) {
        super(context);
    }

    @Override
    public int getConnectionState(String caller, BluetoothDevice device, int profile) {
        // When refused, a device reads as BluetoothGatt.STATE_DISCONNECTED for any profile.
        return BluetoothGuard.allowed(caller, SystemApi.Bluetooth.GET_CONNECTION_STATE) ? super.getConnectionState(caller, device, profile)
                : BluetoothGatt.STATE_DISCONNECTED;
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices(String caller, int profile) {
        // A refused call gets a new empty ArrayList each time, never null, so callers can iterate
        // it or change it without touching anyone else's list.
        return BluetoothGuard.allowed(caller, SystemApi.Bluetooth.GET_CONNECTED_DEVICES) ? super.getConnectedDevices(caller, profile)
                : new ArrayList<BluetoothDevice>();
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(String caller, int profile, int[] states) {
        return BluetoothGuard.allowed(caller, SystemApi.Bluetooth.GET_DEVICES_MATCHING_CONNECTION_STATES) ? super.getDevicesMatchingConnectionStates(caller, profile, states)
                : new ArrayList<BluetoothDevice>();
    }
}
