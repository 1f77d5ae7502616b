/*
 * Runs the same connection queries as DefBluetoothManager2. Here the context comes from the
 * DefBaseMgr base class through mContext, and the methods take no caller argument. A missing
 * service yields STATE_DISCONNECTED or a new empty list.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.meituan.android.privacy.interfaces.MtBluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认蓝牙权限管理类
 */
public class DefBluetoothMgr extends DefBaseMgr implements MtBluetoothManager {

    private BluetoothManager manager;

    public DefBluetoothMgr(Context context, String caller) {
        super(context, caller);
        // mContext is read only after super returns. When it is null the lookup is skipped and
        // manager stays null.
        if (mContext != null) {
            try {
                manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getConnectionState(BluetoothDevice device, int profile) {
        return manager == null ? BluetoothProfile.STATE_DISCONNECTED : manager.getConnectionState(device, profile);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getConnectedDevices(int profile) {
        return manager == null ? new ArrayList<>() : manager.getConnectedDevices(profile);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
        // states holds connection-state constants such as STATE_CONNECTED; devices in any of those
        // states are returned.
        return manager == null ? new ArrayList<>() : manager.getDevicesMatchingConnectionStates(profile, states);
    }
}
