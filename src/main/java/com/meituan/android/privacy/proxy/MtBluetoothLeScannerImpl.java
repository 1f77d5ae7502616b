/*
 * Exposes BLE scanning through the MtBluetoothLeScanner interface by handing each call to an
 * MtBluetoothLeScanner2 delegate, with the bid string captured at construction added as the first
 * argument. The class keeps no scan state of its own: callbacks and PendingIntents go straight to
 * the delegate. Stopping a scan therefore needs the same callback or intent object that started
 * it. When the delegate field is null, the void methods return without acting and the
 * PendingIntent start returns an error code.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner2;

import java.util.List;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class MtBluetoothLeScannerImpl implements MtBluetoothLeScanner {
    /**
     * Business identifier passed as the first argument of each delegate call; it is final, so one
     * instance always acts for a single bid.
     */
    private final String bid;
    private final MtSystemCallManager mSystemCallManager;
    /**
     * Delegate that performs the scans; the constructor assigns it a new
     * MtBluetoothLeScannerImpl2.
     */
    private MtBluetoothLeScanner2 scanner;

    public MtBluetoothLeScannerImpl(@NonNull String bid) {
        this.bid = bid;
        mSystemCallManager = new MtSystemCallManager();
        scanner = new MtBluetoothLeScannerImpl2();
    }

    /**
     * 搜寻附近的BLE蓝牙设备。
     *
     * @param callback 搜索回调函数。
     */
    @Override
    @SuppressLint("MissingPermission")
    public void startScan(ScanCallback callback) {
        if (scanner == null) {
            return;
        }
        scanner.startScan(bid, callback);
    }

    /**
     * 搜寻附近的BLE蓝牙设备。
     *
     * @param filters BLE Scan过滤器。
     * @param settings BLE Scan设置。
     * @param callback 搜索回调函数。
     */
    @Override
    @SuppressLint("MissingPermission")
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        if (scanner == null) {
            return;
        }
        scanner.startScan(bid, filters, settings, callback);
    }

    /**
     * 使用intent的方式搜寻附近的BLE蓝牙设备。
     *
     * @param filters BLE Scan过滤器。
     * @param settings BLE Scan设置。
     * @param callbackIntent 搜索回调的intent接收器。
     * @return 调用系统接口的返回值。
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int startScan(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull PendingIntent callbackIntent) {
        // Without a delegate no scan is started, so the caller gets
        // ScanCallback.SCAN_FAILED_INTERNAL_ERROR in place of the delegate's result.
        if (scanner == null) {
            return ScanCallback.SCAN_FAILED_INTERNAL_ERROR;
        }
        return scanner.startScan(bid, filters, settings, callbackIntent);
    }

    /**
     * 停止正在进行的BLE扫描。
     *
     * @param callback 扫描回调。
     */
    @Override
    @SuppressLint("MissingPermission")
    public void stopScan(ScanCallback callback) {
        if (scanner == null) {
            return;
        }
        scanner.stopScan(bid, callback);
    }

    /**
     * 停止正在进行的BLE扫描。
     *
     * @param callbackIntent 扫描回调PendingIntent。
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void stopScan(PendingIntent callbackIntent) {
        if (scanner == null) {
            return;
        }
        scanner.stopScan(bid, callbackIntent);
    }

    /**
     * Forwards to the delegate with bid, asking it to deliver the scan results held back for this
     * callback, such as those batched under a report delay.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void flushPendingScanResults(ScanCallback callback) {
        scanner.flushPendingScanResults(bid, callback);
    }
}
