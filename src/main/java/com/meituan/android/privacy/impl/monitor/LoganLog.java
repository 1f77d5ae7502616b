/*
 * Writes permission monitor records to Logan, gated per record by RecordMonitorArgs.
 */
package com.meituan.android.privacy.impl.monitor;

import com.dianping.networklog.Logan;
import com.meituan.android.privacy.interfaces.monitor.LogDelegate;
import com.meituan.android.privacy.interfaces.monitor.PermissionMonitorRecord;

class LoganLog implements LogDelegate {
    private final PrivacyMonitor monitor;

    LoganLog(PrivacyMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void log(PermissionMonitorRecord record) {
        // A null or foreign inner object fails the instanceof test, so only records flagged
        // enableLogan are written.
        if(record.innerObj instanceof RecordMonitorArgs && ((RecordMonitorArgs)record.innerObj).enableLogan){
            Logan.w(record.toString(), 3);
        }
    }
}
