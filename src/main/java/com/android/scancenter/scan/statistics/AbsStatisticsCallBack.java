/*
 * Wraps a client BleScanCallback together with a tag so subclasses can observe scan events. Each
 * callback method here only forwards its argument unchanged to the wrapped callback. A subclass
 * that overrides a method must call super, or the client stops receiving that event.
 */
package com.android.scancenter.scan.statistics;

import android.support.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

public abstract class AbsStatisticsCallBack implements BleScanCallback{
    @NonNull
    protected final BleScanCallback bleScanCallback;
    /**
     * Label given by the creator; this class keeps it for subclasses and never reads it itself.
     */
    @NonNull
    protected final String tag;

    public AbsStatisticsCallBack(@NonNull BleScanCallback bleScanCallback, @NonNull String tag) {
        this.bleScanCallback = bleScanCallback;
        this.tag = tag;
    }

    @Override
    public void onReceivedResult(@NonNull BleDevice device) {
        bleScanCallback.onReceivedResult(device);
    }

    @Override
    public void onFailed(Exception e) {
        bleScanCallback.onFailed(e);
    }

    @Override
    public void onFinish(List<BleDevice> devices) {
        bleScanCallback.onFinish(devices);
    }

    @Override
    public void onStart(boolean success) {
        bleScanCallback.onStart(success);
    }

    @Override
    public void onThreadReceivedResult(@NonNull BleDevice device) {
        bleScanCallback.onThreadReceivedResult(device);
    }

    /**
     * Returns the same instance passed to the constructor, so callers can reach the client
     * callback behind the wrapper.
     */
    @NonNull
    public BleScanCallback getBleScanCallback() {
        return bleScanCallback;
    }



}
