/*
 * Prints permission monitor records to standard output, prefixed with a tag, when the record's
 * RecordMonitorArgs enables Logcat.
 */
package com.meituan.android.privacy.impl.monitor;

import com.meituan.android.privacy.interfaces.monitor.LogDelegate;
import com.meituan.android.privacy.interfaces.monitor.PermissionMonitorRecord;

class LogcatLog implements LogDelegate {

    private static final String TAG = "PrivacyPermission";
    @Override
    public void log(PermissionMonitorRecord record) {
        if(record.innerObj instanceof RecordMonitorArgs && ((RecordMonitorArgs)record.innerObj).enableLogcat){
            // Output reads "PrivacyPermission:" followed by the record's toString.
            System.out.println(TAG + ":" + record.toString());
        }
    }
}
