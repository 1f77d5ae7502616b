/*
 * Contract that follows android.bluetooth.le.BluetoothLeScanner. Callback-based and
 * PendingIntent-based scans are each stopped by passing the matching object.
 */
package com.meituan.android.privacy.interfaces;

import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.util.List;

/**
 * Guarded BluetoothLeScanner as the privacy layer hands it out (DefBluetoothLeScanner is its default).
 */
public interface MtBluetoothLeScanner {

    void startScan(ScanCallback callback);

    void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    /**
     * Unlike the callback forms, this returns a status code; on the platform 0 means success.
     */
    int startScan(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull PendingIntent callbackIntent);

    void stopScan(ScanCallback callback);

    void stopScan(PendingIntent callbackIntent);

    /**
     * Only meaningful for batched scans that set a report delay in ScanSettings; it delivers the
     * queued results to the callback now.
     */
    void flushPendingScanResults(ScanCallback callback);
}
