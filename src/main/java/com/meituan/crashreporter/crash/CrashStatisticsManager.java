/*
 * Routes crash text and memory leak reports to a single CrashStatistics held by a process-wide
 * singleton. start must run first: it sets the init flag and creates and starts the
 * CrashStatistics, and every report method returns silently until then. release stops it and drops
 * the singleton, so the next getInstance builds a fresh, unstarted manager.
 */
package com.meituan.crashreporter.crash;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.crashreporter.CrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashStatisticsManager {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CrashStatisticsManager mInstance;

    public static CrashStatisticsManager getInstance() {
        if (mInstance == null) {
            synchronized (CrashStatisticsManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance after the first check.
                if (mInstance == null) {
                    mInstance = new CrashStatisticsManager();
                }
            }
        }
        return mInstance;
    }

    private boolean mInit;

    private CrashStatistics crashStatistics;

    private CrashStatisticsManager() {
    }

    public void start(Context context) {
        mInit = true;
        crashStatistics = new CrashStatistics(context);
        crashStatistics.start();
    }

    public void release() {
        if (crashStatistics != null) {
            crashStatistics.stop();
        }
        mInit = false;
        // A caller still holding the old reference sees mInit false, so its reports are dropped.
        mInstance = null;
    }

    public void storeCrash(Throwable throwable, int type, String name, boolean syn) {
        if (!mInit || crashStatistics == null || throwable == null) {
            return;
        }
        // The throwable's full stack trace is printed into a string, and this path always passes
        // needReporter as true.
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        crashStatistics.storeCrash(sw.toString(), CrashReporter.getEnvironment(),
                name, syn, true);
    }

    public void storeCrash(String errorMessage, int type, String name, boolean syn, boolean needReporter) {
        if (!mInit || crashStatistics == null) {
            return;
        }
        crashStatistics.storeCrash(errorMessage, CrashReporter.getEnvironment(),
                name, syn, needReporter);
    }

    /**
     * 上报内存泄漏信息
     */
    public void reportMemoryLeakInfo(String container, String path) {
        if (!mInit || crashStatistics == null
                || TextUtils.isEmpty(path)
                || TextUtils.isEmpty(container)) {
            return;
        }
        crashStatistics.reportMemoryLeakInfo(container, path);
    }

    /**
     * 上报内存泄漏信息，附带类名和消息
     */
    public void reportMemoryLeakInfo(String container, String classname, String path, String message) {
        // Here container is not checked for emptiness, unlike in the two-argument overload;
        // classname and message must also be non-empty.
        if (!mInit || crashStatistics == null
                || TextUtils.isEmpty(path)
                || TextUtils.isEmpty(classname)
                || TextUtils.isEmpty(message)) {
            return;
        }
        crashStatistics.reportMemoryLeakInfo(container, classname, path, message);
    }
}
