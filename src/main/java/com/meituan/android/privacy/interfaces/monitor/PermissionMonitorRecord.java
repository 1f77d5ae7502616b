package com.meituan.android.privacy.interfaces.monitor;

/**
 * One permission check or request as the monitor logs it.
 */
public class PermissionMonitorRecord {
    /** check, checkAsync or request */
    public String type;
    public String permissionId;
    public String token;
    public int code;
    /** whether the token was found in the config */
    public boolean validToken;
    /** the system dialog's outcome: NotShown, Granted or Denied; null when none was asked for */
    public String sysAlert;
    /** true for the privacy layer's own checks, which are not logged */
    public boolean notLog;
    /** the monitor's per-record switches */
    public Object innerObj;

    @Override
    public String toString() {
        return "PermissionMonitorRecord{type=" + type + ", permissionId=" + permissionId + ", token=" + token
                + ", code=" + code + ", validToken=" + validToken + ", sysAlert=" + sysAlert + '}';
    }
}
