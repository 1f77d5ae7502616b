/*
 * Wraps the system BluetoothManager service, looked up once from the supplied Context, for
 * connection queries. Without the service, state queries report STATE_DISCONNECTED and device
 * lists come back as new empty ArrayLists, so callers never receive a null list.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.meituan.android.privacy.interfaces.MtBluetoothManager2;

import java.util.ArrayList;
import java.util.List;

public class DefBluetoothManager2 implements MtBluetoothManager2 {

    private BluetoothManager manager;

    public DefBluetoothManager2(Context context) {
        try {
            // A null context or a failing lookup is caught here, leaving manager null.
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getConnectionState(String caller, BluetoothDevice device, int profile) {
        return manager == null ? BluetoothProfile.STATE_DISCONNECTED : manager.getConnectionState(device, profile);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getConnectedDevices(String caller, int profile) {
        // Without a manager, each call allocates a fresh mutable list, so a caller can modify it
        // without affecting later results.
        return manager == null ? new ArrayList<>() : manager.getConnectedDevices(profile);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(String caller, int profile, int[] states) {
        return manager == null ? new ArrayList<>() : manager.getDevicesMatchingConnectionStates(profile, states);
    }
}
