/*
 * Caller-keyed twin of MtBluetoothLeScanner: all six methods take the caller string first,
 * followed by the platform scanner's arguments.
 */
package com.meituan.android.privacy.interfaces;

import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.util.List;

/**
 * Guarded BluetoothLeScanner2 as the privacy layer hands it out (DefBluetoothLeScanner2 is its default).
 */
public interface MtBluetoothLeScanner2 {

    void startScan(String caller, ScanCallback callback);

    void startScan(String caller, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    /**
     * Returns the platform status code for PendingIntent scans, 0 on success.
     */
    int startScan(String caller, @Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull PendingIntent callbackIntent);

    /**
     * Stopping needs the same ScanCallback instance that was given to startScan; a different
     * object does not end that scan on the platform.
     */
    void stopScan(String caller, ScanCallback callback);

    void stopScan(String caller, PendingIntent callbackIntent);

    void flushPendingScanResults(String caller, ScanCallback callback);
}
