/*
 * Each chain object holds the index of the next interceptor to run. process calls that interceptor
 * with a new chain one step further on, so each interceptor decides, by calling process or not,
 * whether the later ones run. The context, statistics callback and setting pass unchanged down
 * every link.
 */
package com.android.scancenter.scan.chain;

import android.content.Context;

import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;

import java.util.List;

/**
 * Runs the interceptors in order from index; the last one starts the scan.
 */
public class ScanPreCheckChain {
    private final int index;
    private final List<ScanPreInterceptor> interceptors;
    private final Context context;
    private final AbsStatisticsCallBack callback;
    private final ScanSetting setting;

    public ScanPreCheckChain(int index, List<ScanPreInterceptor> interceptors, Context context,
                             AbsStatisticsCallBack callback, ScanSetting setting) {
        this.index = index;
        this.interceptors = interceptors;
        this.context = context;
        this.callback = callback;
        this.setting = setting;
    }

    public void process() throws Exception {
        // Past the last interceptor, process does nothing, so the chain ends quietly. An exception
        // from any interceptor unwinds through every earlier process call to whoever started the
        // chain.
        if (index < interceptors.size()) {
            interceptors.get(index).intercept(new ScanPreCheckChain(index + 1, interceptors, context, callback, setting));
        }
    }

    public Context getContext() {
        return context;
    }

    public AbsStatisticsCallBack getCallback() {
        return callback;
    }

    public ScanSetting getSetting() {
        return setting;
    }
}
