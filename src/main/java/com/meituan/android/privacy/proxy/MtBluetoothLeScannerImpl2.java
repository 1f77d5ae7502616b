/*
 * Each startScan overload checks BluetoothGuard.allowed with its own SystemApi constant, so policy
 * can treat the three forms apart. Only on a yes does it delegate to DefBluetoothLeScanner2.
 */
package com.meituan.android.privacy.proxy;

import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.constant.SystemApi;
import com.meituan.android.privacy.interfaces.def.DefBluetoothLeScanner2;

import java.util.List;

/**
 * The BLE scanner for several businesses: a scan starts only for a caller the guard lets use
 * Bluetooth (BluetoothGuard); stopping and flushing always run.
 */
public class MtBluetoothLeScannerImpl2 extends DefBluetoothLeScanner2 {

    @Override
    public void startScan(String caller, ScanCallback callback) {
        // A refused scan returns silently and the callback is never called, so the caller gets no
        // failure report.
        if (BluetoothGuard.allowed(caller, SystemApi.BluetoothLeScanner.START_SCAN_S)) {
            super.startScan(caller, callback);
        }
    }

    @Override
    public void startScan(String caller, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // The same applies to the filtered form; when allowed, the filters and settings are passed
        // on unchanged.
        if (BluetoothGuard.allowed(caller, SystemApi.BluetoothLeScanner.START_SCAN_LSS)) {
            super.startScan(caller, filters, settings, callback);
        }
    }

    /**
     * A refused scan answers ScanCallback.SCAN_FAILED_INTERNAL_ERROR.
     */
    @Override
    public int startScan(String caller, @Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull PendingIntent callbackIntent) {
        if (BluetoothGuard.allowed(caller, SystemApi.BluetoothLeScanner.START_SCAN_LSP)) {
            // When allowed, the result code from super comes back as it is.
            return super.startScan(caller, filters, settings, callbackIntent);
        }
        return ScanCallback.SCAN_FAILED_INTERNAL_ERROR;
    }
}
