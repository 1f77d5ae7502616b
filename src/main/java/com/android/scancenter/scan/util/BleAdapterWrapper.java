/*
 * Wraps a possibly null BluetoothAdapter and returns false or null, or does nothing, when it is
 * missing. Scans use either the legacy LeScanCallback API or the API 21 BluetoothLeScanner, and
 * each start method requires Bluetooth to be enabled. Both stop methods catch and log exceptions,
 * so teardown does not propagate platform errors.
 */
package com.android.scancenter.scan.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Set;

/**
 * func: BluetoothAdapter的一个包装类
 */

public class BleAdapterWrapper {

    /**
     * May be null; every member checks it before use.
     */
    @Nullable private final BluetoothAdapter bluetoothAdapter;

    public BleAdapterWrapper(@Nullable BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Nullable
    public BluetoothDevice getRemoteDevice(@Nullable String address) {
        // A null or empty address returns null before the adapter is touched.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return (bluetoothAdapter != null) ? bluetoothAdapter.getRemoteDevice(address) : null;
    }

    private boolean hasBleAdapter() {
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean startLegacyLeScan(@NonNull BluetoothAdapter.LeScanCallback callback) {
        // Because of the short-circuit, startLeScan runs only when the adapter is non-null and
        // enabled.
        return isBluetoothEnabled() && bluetoothAdapter.startLeScan(callback);
    }

    public void stopLegacyLeScan(@NonNull BluetoothAdapter.LeScanCallback callback) {
        // Only checks that the adapter is non-null, not whether it is enabled; platform exceptions
        // are printed and ignored.
        if (bluetoothAdapter != null) {
            try {
                bluetoothAdapter.stopLeScan(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Modern Scanning
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean startLeScan(
            @NonNull List<ScanFilter> filters,
            @NonNull ScanSettings settings,
            @NonNull ScanCallback callback) {
        // Returns true once the request reaches the scanner; startScan reports its own failures
        // through ScanCallback.onScanFailed, not through this return value.
        BluetoothLeScanner bluetoothScanner = getScanner();
        if (isBluetoothEnabled() && bluetoothScanner != null) {
            bluetoothScanner.startScan(filters, settings, callback);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    private BluetoothLeScanner getScanner() {
        // The platform can return null here while Bluetooth is off, so callers must recheck it on
        // every use.
        return bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasBluetoothLeScanner() {
        return getScanner() != null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopLeScan(@NonNull ScanCallback callback) {
        // Stopping requires both isEnabled and STATE_ON, which skips the call while the adapter is
        // turning on or off, when the platform scanner would throw. Any other exception is logged.
        if (!isBluetoothEnabled()) {
            return;
        }
        BluetoothLeScanner bluetoothScanner = getScanner();
        if (bluetoothScanner != null && isAdapterStateON()) {
            try {
                bluetoothScanner.stopScan(callback);
            } catch (Exception e) {
                Log.e("ble", " " + e.getMessage());
            }
        }
    }

    public boolean isAdapterStateON() {
        if (bluetoothAdapter == null) {
            return false;
        }
        // Compares the exact state, so STATE_TURNING_ON and STATE_TURNING_OFF both count as not
        // on.
        return bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isOffloadedScanBatchingSupported() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isOffloadedScanBatchingSupported();
    }

    @Nullable
    public Set<BluetoothDevice> getBondedDevices() {
        // Null means there is no adapter, which differs from an empty set of bonded devices.
        return hasBleAdapter() ? bluetoothAdapter.getBondedDevices() : null;
    }
}
