/*
 * Immutable holder for one crash report: its kind, given by the three type constants, plus log
 * text, guid, environment data, optional info, signal number and thread name. The shorter
 * constructors delegate to the full one, filling info with null, signo with -1 and threadName with
 * the empty string.
 */
package com.meituan.snare;

import android.support.annotation.Nullable;

@Deprecated
public class ReportData {

    public static final int TYPE_JAVA_EXCEPTION = 1;
    public static final int TYPE_JNI_EXCEPTION = 2;
    public static final int TYPE_ANR_EXCEPTION = 3;

    private final int type;
    private final String log;
    private final String guid;
    /**
     * May be null, in which case getActivityName and getAppVersion return the empty string instead
     * of reading it.
     */
    private final EnvironmentData environmentData;
    private final String info;
    private final String threadName;
    /**
     * Holds -1 when either shorter constructor was used.
     */
    private final int signo;

    public ReportData(int type, String log, String guid, EnvironmentData environmentData) {
        this(type, log, guid, environmentData, null);
    }

    public ReportData(int type, String log, String guid, EnvironmentData environmentData, String info) {
        this(type, log, guid, environmentData, info, -1, "");
    }

    public ReportData(int type, String log, String guid, EnvironmentData environmentData, String info, int signo, String threadName) {
        this.type = type;
        this.log = log;
        this.guid = guid;
        this.environmentData = environmentData;
        this.info = info;
        this.threadName = threadName;
        this.signo = signo;
    }

    public int getType() {
        return type;
    }

    public String getLog() {
        return log;
    }

    public String getGuid() {
        return guid;
    }

    public String getActivityName() {
        return environmentData == null ? "" : environmentData.getActivityName();
    }

    public String getThreadName() {
        return threadName;
    }

    public int getSigno() {
        return signo;
    }

    public String getAppVersion() {
        return environmentData == null ? "" : environmentData.getAppVersion();
    }

    /**
     * Null when the four-argument constructor was used.
     */
    @Nullable
    public String getInfo() {
        return info;
    }
}
