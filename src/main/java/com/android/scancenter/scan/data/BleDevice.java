/*
 * Holds one scan result. The system device, signal strength, raw advertisement bytes and timestamp
 * are fixed at construction; service UUIDs and advertising details are set afterwards by the code
 * that builds it. getMac and getName read through the system device and return null when there is
 * no device.
 */
package com.android.scancenter.scan.data;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.setting.ScanSetting;

import java.util.List;

/**
 * One scanned device with its advertisement.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    /**
     * Stored as passed, not copied; null when the result had no scan record.
     */
    private final byte[] scanRecord;
    private final long timestampNanos;
    private List<ParcelUuid> serviceUUIDs;
    private int flag;
    private boolean legacy;
    private int secondaryPhy;
    /** Null until known (API 26 and up). */
    private Boolean connectable;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Nullable
    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    @Nullable
    public String getName() {
        // The system may refuse the name when a Bluetooth permission is missing; that refusal
        // becomes null instead of an exception.
        try {
            return device == null ? null : device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public List<ParcelUuid> getServiceUUIDs() {
        return serviceUUIDs;
    }

    public void setServiceUUIDs(List<ParcelUuid> serviceUUIDs) {
        this.serviceUUIDs = serviceUUIDs;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    public void setSecondaryPhy(int secondaryPhy) {
        this.secondaryPhy = secondaryPhy;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    /**
     * ScanSetting.CONNECTABLE or UNCONNECTABLE; both bits while the system does not tell.
     */
    public int getConnectMode() {
        // Example: if setConnectable is never called, the result is CONNECT_DEFAULT; after
        // setConnectable(false) it is UNCONNECTABLE.
        if (connectable == null) {
            return ScanSetting.CONNECT_DEFAULT;
        }
        return connectable ? ScanSetting.CONNECTABLE : ScanSetting.UNCONNECTABLE;
    }
}
