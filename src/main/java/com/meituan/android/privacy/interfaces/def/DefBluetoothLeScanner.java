/*
 * Wraps a platform BluetoothLeScanner obtained once at construction and forwards each scan call to
 * it. Every call does nothing when no scanner could be obtained. The PendingIntent form of
 * startScan is the only one with a result, and it reports SCAN_FAILED_INTERNAL_ERROR in that case.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;

import java.util.List;

public class DefBluetoothLeScanner implements MtBluetoothLeScanner {

    /**
     * Stays null if the default adapter is missing or the platform returned no scanner; every
     * method tests it first.
     */
    private BluetoothLeScanner scanner;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DefBluetoothLeScanner(String caller) {
        // A NullPointerException from a missing default adapter, or any other exception, is
        // swallowed here. The scanner stays null, so later calls do nothing.
        try {
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startScan(ScanCallback callback) {
        if (scanner != null) {
            // End this scan with stopScan and the same callback object, because the platform
            // matches scans by callback.
            scanner.startScan(callback);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        if (scanner != null) {
            scanner.startScan(filters, settings, callback);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int startScan(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull PendingIntent callbackIntent) {
        // Without a scanner this returns SCAN_FAILED_INTERNAL_ERROR, so callers handle it like any
        // platform failure; 0 from the platform means success.
        return scanner == null ? ScanCallback.SCAN_FAILED_INTERNAL_ERROR : scanner.startScan(filters, settings, callbackIntent);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopScan(ScanCallback callback) {
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void stopScan(PendingIntent callbackIntent) {
        if (scanner != null) {
            // Pass the same PendingIntent that started the scan.
            scanner.stopScan(callbackIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void flushPendingScanResults(ScanCallback callback) {
        if (scanner != null) {
            // Delivers the batched results the controller is holding for this callback.
            scanner.flushPendingScanResults(callback);
        }
    }
}
