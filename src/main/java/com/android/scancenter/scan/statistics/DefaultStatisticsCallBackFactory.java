/*
 * Default factory: wraps the client scan callback in a DefaultStatisticsCallBack that carries the
 * given tag.
 */
package com.android.scancenter.scan.statistics;

import com.android.scancenter.scan.callback.BleScanCallback;

public class DefaultStatisticsCallBackFactory implements IStatisticsCallBackFactory {

    @Override
    public AbsStatisticsCallBack create(String tag, BleScanCallback clientScanCallback) {
        // The constructor takes its arguments in the other order, callback first and then tag.
        return new DefaultStatisticsCallBack(clientScanCallback,tag);
    }
}
