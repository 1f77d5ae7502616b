/*
 * Turns system ScanResults into BleDevices and hands them to the client in lists on the main
 * thread. A single result becomes a one-element list, and a batch is cut to resultListSize. Each
 * list is stored in lastBatch before it is posted, so onFinish in DeviceDispatchCallBack hands
 * over only the most recent list, not every device seen during the task.
 */
package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;
import android.support.annotation.NonNull;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch dispatch: each batch goes to the client's onBatchResult on the main thread; the devices of
 * the last batch are what onFinish hands over. Batches come in on the scan thread (scanHandler).
 */
public class BatchDeviceDispatchCallback extends DeviceDispatchCallBack {
    private final AbsBleBatchScanCallBack batchCallBack;
    private final ScanSetting.ScanCallBackSetting setting;
    /**
     * volatile so that onFinish reads the list the latest deliver set on the scan thread. It
     * starts empty, so a task with no results finishes with an empty list rather than null.
     */
    private volatile List<BleDevice> lastBatch = new ArrayList<>();

    public BatchDeviceDispatchCallback(AbsBleBatchScanCallBack callback, BaseApiScanner.ScanMainHandler scanMainHandler,
                                       ScanSetting.ScanCallBackSetting setting, BaseApiScanner.ScanHandler scanHandler) {
        super(callback, scanMainHandler);
        this.batchCallBack = callback;
        this.setting = setting;
    }

    static BleDevice toDevice(ScanResult result) {
        // A result may carry no scan record; the device then gets null raw bytes and no service
        // UUIDs.
        byte[] raw = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), raw, result.getTimestampNanos());
        if (result.getScanRecord() != null) {
            device.setServiceUUIDs(result.getScanRecord().getServiceUuids());
        }
        return device;
    }

    @Override
    public void handleResult(@NonNull BleDevice device) {
        List<BleDevice> one = new ArrayList<>();
        one.add(device);
        deliver(one);
    }

    @Override
    public void handleBatchResult(@NonNull List<ScanResult> results) {
        List<BleDevice> batch = new ArrayList<>(results.size());
        for (ScanResult result : results) {
            batch.add(toDevice(result));
            // Example: with resultListSize 3, a batch of 5 results keeps the first 3; with 0 or
            // less, all 5 are kept.
            if (setting.getResultListSize() > 0 && batch.size() >= setting.getResultListSize()) {
                break;
            }
        }
        deliver(batch);
    }

    private void deliver(List<BleDevice> batch) {
        lastBatch = batch;
        // Each delivery builds a new list, so the posted list and lastBatch never change after a
        // later batch arrives.
        scanMainHandler.post(() -> batchCallBack.onBatchResult(batch));
    }

    @Override
    protected List<BleDevice> getDevices() {
        return lastBatch;
    }
}
