/*
 * Builds a tagged AbsStatisticsCallBack around a client callback; implementations choose which
 * subclass to create.
 */
package com.android.scancenter.scan.statistics;

import com.android.scancenter.scan.callback.BleScanCallback;

public interface IStatisticsCallBackFactory {

    public AbsStatisticsCallBack create(String tag, BleScanCallback clientScanCallback);

}
