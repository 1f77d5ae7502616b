package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;
import android.support.annotation.NonNull;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * Hands the devices of one scan task to its client callback. Results arrive on the scan thread;
 * onError and onFinish are passed to the client on the main thread.
 */
public abstract class DeviceDispatchCallBack {
    protected final BleScanCallback callback;
    protected final BaseApiScanner.ScanMainHandler scanMainHandler;

    protected DeviceDispatchCallBack(BleScanCallback callback, BaseApiScanner.ScanMainHandler scanMainHandler) {
        this.callback = callback;
        this.scanMainHandler = scanMainHandler;
    }

    public abstract void handleResult(@NonNull BleDevice device);

    public abstract void handleBatchResult(@NonNull List<ScanResult> results);

    protected abstract List<BleDevice> getDevices();

    public void onError(Exception e) {
        scanMainHandler.post(() -> callback.onFailed(e));
    }

    public void onFinish() {
        List<BleDevice> devices = getDevices();
        scanMainHandler.post(() -> callback.onFinish(devices));
    }
}
