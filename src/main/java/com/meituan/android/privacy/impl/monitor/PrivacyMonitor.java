package com.meituan.android.privacy.impl.monitor;

import com.meituan.android.privacy.interfaces.monitor.LogDelegate;
import com.meituan.android.privacy.interfaces.monitor.PermissionMonitorRecord;

/**
 * Hands each permission record to the log outputs: every logged record to logcat, the refused
 * ones (code 0 or below) to Logan as well. The privacy layer's own checks (notLog) are skipped.
 */
public class PrivacyMonitor {

    private static final PrivacyMonitor sInstance = new PrivacyMonitor();
    private final LogDelegate[] mDelegates;

    private PrivacyMonitor() {
        mDelegates = new LogDelegate[]{new LogcatLog(), new LoganLog(this)};
    }

    public static PrivacyMonitor getInstance() {
        return sInstance;
    }

    public void log(PermissionMonitorRecord record) {
        if (record == null || record.notLog) {
            return;
        }
        RecordMonitorArgs args = new RecordMonitorArgs();
        args.enableLogcat = true;
        args.enableLogan = record.code <= 0;
        record.innerObj = args;
        for (LogDelegate delegate : mDelegates) {
            delegate.log(record);
        }
    }
}
