package com.meituan.android.privacy.interfaces.monitor;

/**
 * One output of the permission monitor (logcat, Logan, ...).
 */
public interface LogDelegate {
    void log(PermissionMonitorRecord record);
}
