/*
 * Collects devices from single and batch results into one list, synchronized on that list, and
 * forwards each kept device to the client. The client gets each device on the scan thread and,
 * when the setting asks, also on the main thread. Batch results are split and sent through
 * handleResult one at a time, so the same repeat and size rules apply to both. getDevices gives
 * onFinish a snapshot copy.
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
 * Single-device dispatch: keeps at most resultListSize devices (the oldest drops out) and, when
 * asked, passes a device seen again (same MAC) on no more.
 */
public class RemoveRepeatDeviceCallback extends DeviceDispatchCallBack {
    private final ScanSetting.ScanCallBackSetting setting;
    private final List<BleDevice> devices = new ArrayList<>();

    public RemoveRepeatDeviceCallback(BleScanCallback callback, BaseApiScanner.ScanMainHandler scanMainHandler,
                                      ScanSetting.ScanCallBackSetting setting) {
        super(callback, scanMainHandler);
        this.setting = setting;
    }

    @Override
    public void handleResult(@NonNull BleDevice device) {
        synchronized (devices) {
            // Repeats are checked only against devices still in the list, so a device that the
            // size limit pushed out counts as new when it is seen again.
            if (setting.isNeedFilterRepeat() && indexOf(device.getMac()) >= 0) {
                return;
            }
            // Example: with resultListSize 2 and devices A, B, then C, C pushes out A and leaves
            // B, C. A size of 0 or less means no limit.
            if (setting.getResultListSize() > 0 && devices.size() >= setting.getResultListSize()) {
                devices.remove(0);
            }
            devices.add(device);
        }
        // These calls run after the lock is released, so client code never runs while the list is
        // held.
        callback.onThreadReceivedResult(device);
        if (setting.isNeedEveryDeviceMainThreadCallback()) {
            scanMainHandler.post(() -> callback.onReceivedResult(device));
        }
    }

    private int indexOf(String mac) {
        for (int i = 0; i < devices.size(); i++) {
            String known = devices.get(i).getMac();
            // A device with a null MAC never matches, so it is never treated as a repeat.
            if (known != null && known.equals(mac)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handleBatchResult(@NonNull List<ScanResult> results) {
        for (ScanResult result : results) {
            handleResult(BatchDeviceDispatchCallback.toDevice(result));
        }
    }

    @Override
    protected List<BleDevice> getDevices() {
        synchronized (devices) {
            // A copy, so the list handed to onFinish does not change with results that arrive
            // later.
            return new ArrayList<>(devices);
        }
    }
}
