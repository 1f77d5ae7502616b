/*
 * Traces one operation through a LoganTransaction: startSpeedMonitor opens it for a trace id,
 * recordStep adds named events, and report ends it.
 */
package com.dianping.monitor.impl;

import com.dianping.monitor.SailfishMonitorTask;
import com.dianping.networklog.LoganTransaction;

public class SailfishMonitorTaskImpl implements SailfishMonitorTask {
    private LoganTransaction mTransaction = null;

    @Override
    public void startSpeedMonitor(String traceId) {
        // A second call replaces the current transaction without ending it.
        mTransaction = new LoganTransaction(traceId);
    }

    @Override
    public void recordStep(String step) {
        // Reads the field once into a local, so the null check and the call use the same object;
        // calls made before startSpeedMonitor do nothing.
        LoganTransaction transaction = mTransaction;
        if (transaction != null) {
            transaction.addEvent(step, 0, null);
        }
    }

    @Override
    public void report() {
        LoganTransaction transaction = mTransaction;
        if (transaction != null) {
            transaction.end();
        }

    }
}
