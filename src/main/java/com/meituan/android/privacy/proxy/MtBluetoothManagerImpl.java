/*
 * Answers Bluetooth connection queries through the MtBluetoothManager interface by forwarding them
 * to an MtBluetoothManagerImpl2 built from a Context, together with a bid fixed at construction.
 * When no delegate exists, each query returns a neutral answer instead: disconnected for a state
 * lookup and an empty list for device lookups.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.MtBluetoothManager;
import com.meituan.android.privacy.interfaces.MtBluetoothManager2;

import java.util.ArrayList;
import java.util.List;

public class MtBluetoothManagerImpl implements MtBluetoothManager {
    private final String bid;
    private MtBluetoothManager2 manager;

    public MtBluetoothManagerImpl(@NonNull Context context, @NonNull String bid) {
        this.bid = bid;
        // A null context, despite the annotation, leaves manager null; every query below then
        // returns its fallback value instead of throwing here.
        if (context != null) {
            manager = new MtBluetoothManagerImpl2(context);
        }
    }

    /**
     * 获取某配置（如GATT，GATT_SERVER）下设备的连接状态。
     *
     * @param device 搜索到的设备。
     * @param profile 配置，如GATT、GATT_SERVER等。
     * @return 设备的连接状态。
     */
    @SuppressLint("MissingPermission")
    @Override
    public int getConnectionState(BluetoothDevice device, int profile) {
        if (manager == null) {
            // With no delegate, no connection can be looked up, so the device is reported as
            // disconnected.
            return BluetoothGatt.STATE_DISCONNECTED;
        }
        return manager.getConnectionState(bid, device, profile);
    }

    /**
     * 获取某配置（如GATT，GATT_SERVER）下已连接的设备。
     *
     * @param profile 配置，如GATT、GATT_SERVER等。
     * @return 返回的设备列表。
     */
    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getConnectedDevices(int profile) {
        if (manager == null) {
            // Builds a new ArrayList on each call, so a caller can modify the result without
            // affecting other callers.
            return new ArrayList<>();
        }
        return manager.getConnectedDevices(bid, profile);
    }

    /**
     * 获取某配置（如GATT，GATT_SERVER）下处于某一系列状态中的设备列表。
     *
     * @param profile 配置，如GATT、GATT_SERVER等。
     * @param states 状态的集合，如BluetoothGatt.STATE_CONNECTED。
     * @return 返回的设备列表。
     */
    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
        if (manager == null) {
            return new ArrayList<>();
        }
        return manager.getDevicesMatchingConnectionStates(bid, profile, states);
    }
}
