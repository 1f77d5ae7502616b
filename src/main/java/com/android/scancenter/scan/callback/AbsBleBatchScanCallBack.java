package com.android.scancenter.scan.callback;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * Callback of a batch scan (ScanSetting.BatchScan): devices come a batch at a time.
 */
public abstract class AbsBleBatchScanCallBack implements BleScanCallback {
    public abstract void onBatchResult(List<BleDevice> devices);
}
