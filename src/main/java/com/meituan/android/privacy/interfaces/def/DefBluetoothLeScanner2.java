/*
 * The same forwarding scanner wrapper as DefBluetoothLeScanner, except that each method takes the
 * caller and the constructor checks the SDK level itself, so it can be built on any Android
 * version. When no scanner is held, start, stop and flush calls do nothing. The PendingIntent
 * start then returns SCAN_FAILED_INTERNAL_ERROR.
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

import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner2;

import java.util.List;

public class DefBluetoothLeScanner2 implements MtBluetoothLeScanner2 {

    /**
     * Null below Lollipop, on devices without Bluetooth, or when the lookup threw.
     */
    private BluetoothLeScanner scanner;

    public DefBluetoothLeScanner2() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getBluetoothLeScanner exists only from Lollipop onward, so this check keeps older
            // systems from calling a missing method; there the scanner stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null adapter makes this throw a NullPointerException, which the catch below
                // absorbs.
                scanner = adapter.getBluetoothLeScanner();
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startScan(String caller, ScanCallback callback) {
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startScan(String caller, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        if (scanner != null) {
            scanner.startScan(filters, settings, callback);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int startScan(String caller, @Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull PendingIntent callbackIntent) {
        // The only start method with a result: any nonzero code is a failure, including the one
        // returned when there is no scanner.
        return scanner == null ? ScanCallback.SCAN_FAILED_INTERNAL_ERROR : scanner.startScan(filters, settings, callbackIntent);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopScan(String caller, ScanCallback callback) {
        if (scanner != null) {
            // Must be the same callback that was passed to startScan.
            scanner.stopScan(callback);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void stopScan(String caller, PendingIntent callbackIntent) {
        if (scanner != null) {
            scanner.stopScan(callbackIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void flushPendingScanResults(String caller, ScanCallback callback) {
        if (scanner != null) {
            // Pushes any batched results the controller is holding to this callback.
            scanner.flushPendingScanResults(callback);
        }
    }
}
