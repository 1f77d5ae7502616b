/*
 * Wraps an Android BluetoothDevice as a BaseDevice, copying its name and MAC address when built
 * from one. Replies are routed through the BleManager singleton, and connect type 1 marks the
 * device as Bluetooth. The wrapped device is transient and excluded from Gson, so a serialized
 * copy keeps only the BaseDevice fields.
 */
package com.dianping.edmobile.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.io.Serializable;

/**
 * 设备对象
 */
public class BleDevice extends BaseDevice implements Serializable {
    /**
     * 原BLE设备对象
     */
    @Expose(serialize = false, deserialize = false)
    private transient BluetoothDevice bluetoothDevice;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BleDevice() {
    }

    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        if (bluetoothDevice != null) {
            this.setDeviceName(bluetoothDevice.getName());

            this.setMacAddress(bluetoothDevice.getAddress());
        }
    }

    @Override
    public String getMacAddress() {
        // Falls back to the wrapped device's address when no MAC was stored, for example after the
        // no-argument constructor followed by setBluetoothDevice.
        if (TextUtils.isEmpty(super.getMacAddress()) && bluetoothDevice != null) {
            return bluetoothDevice.getAddress();
        }
        return super.getMacAddress();
    }

    @Override
    protected void reply(int what, String replyObj) {
        // Hands the reply to BleManager.sendMsg, which picks the BleService to write through by
        // server or client mode.
        BleManager.getInstance().sendMsg(this, what, replyObj);
    }

    @Override
    public int getConnectType() {
        // BleManager.disConnect returns early for any device whose type is not 1.
        return 1;
    }

    @Override
    public String getLocalAddress() {
        return "";
    }

    @Override
    public String getRemoteAddress() {
        return "";
    }
}
