/*
 * Logs how each task ends under the scan module tag, then passes the event on through super. A
 * finish with null or no devices is logged as empty; any other finish is logged as success.
 */
package com.android.scancenter.scan.statistics;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * Logs how each scan task of a tag ends (success, empty, error) and passes every event on.
 */
public class DefaultStatisticsCallBack extends AbsStatisticsCallBack {

    public DefaultStatisticsCallBack(@NonNull BleScanCallback bleScanCallback, @NonNull String tag) {
        super(bleScanCallback, tag);
    }

    @Override
    public void onFailed(Exception e) {
        // An exception with no message is logged with "null" in its place.
        Log.i(SnifferKey.SCAN_MODULE, tag + " " + SnifferKey.Type.SCAN_ERROR + " " + e.getMessage());
        super.onFailed(e);
    }

    @Override
    public void onFinish(List<BleDevice> devices) {
        boolean empty = devices == null || devices.isEmpty();
        Log.i(SnifferKey.SCAN_MODULE, tag + " " + (empty ? SnifferKey.Type.SCAN_EMPTY : SnifferKey.Type.SCAN_SUCCESS));
        super.onFinish(devices);
    }
}
