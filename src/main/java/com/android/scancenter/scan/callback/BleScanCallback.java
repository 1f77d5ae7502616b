package com.android.scancenter.scan.callback;

import android.support.annotation.NonNull;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * Client callback of one scan task. All but onThreadReceivedResult run on the main thread.
 */
public interface BleScanCallback {
    void onStart(boolean success);

    /** Each accepted device, on the main thread (when the task asks for it). */
    void onReceivedResult(@NonNull BleDevice device);

    /** Each accepted device, on the scan thread. */
    void onThreadReceivedResult(@NonNull BleDevice device);

    void onFailed(Exception e);

    /** The task ended; the devices it collected. */
    void onFinish(List<BleDevice> devices);
}
