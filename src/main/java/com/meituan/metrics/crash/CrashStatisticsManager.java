/*
 * Process-wide singleton that owns one CrashStatistics and gates crash storage on whether start()
 * has run. Callers pass either a Throwable, which is flattened to its stack trace text, or
 * ready-made crash text. release() stops the handler and drops the singleton, so a later
 * getInstance() yields a fresh, unstarted manager.
 */
package com.meituan.metrics.crash;

import android.content.Context;

import com.meituan.metrics.Metrics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * CrashStatisticsManager
 * CrashStatistics 管理类
 */

public class CrashStatisticsManager {

    /**
     * Set by start() and cleared by release(); both storeCrash methods do nothing while it is
     * false.
     */
    private boolean mInit;
    private static volatile CrashStatisticsManager mInstance;
    private CrashStatistics crashStatistics;

    public static CrashStatisticsManager getInstance(){
        if(null == mInstance){
            synchronized (CrashStatisticsManager.class){
                if(null == mInstance){
                    mInstance = new CrashStatisticsManager();
                }
            }
        }
        return mInstance;
    }

    private CrashStatisticsManager(){}

    /**
     * 初始化
     */
    public void start(Context context){
        mInit = true;
        crashStatistics = new CrashStatistics(context);
        crashStatistics.start();
    }

    /**
     * 释放
     */
    public void release() {
        if(crashStatistics != null){
            crashStatistics.stop();
        }
        mInit = false;
        // Clearing the instance means the next getInstance() builds a new manager that needs
        // start() again.
        mInstance = null;
    }

    public void storeCrash(Throwable e, int crashType, String crashActivityName, boolean isSampled) {
        if (!mInit || crashStatistics == null || e == null) {
            return;
        }
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        e.printStackTrace(pw);
        String crash = w.toString();

        // isSampled fills the isAgg slot and the final true fills isSampled, so a Throwable is
        // always reported immediately instead of cached.
        crashStatistics.storeCrash(crash, Metrics.getEnvironment(), crashActivityName, isSampled, true);
    }

    /**
     * 上报 Crash 或存储到 DB
     */
    public void storeCrash(String crash, int crashType, String activityName, boolean isSampled, boolean isQuickDowngradeWork) {
        if(!mInit){
            return;
        }
        if(null != crashStatistics){
            // isQuickDowngradeWork lands in the isSampled position: true reports the crash now,
            // false caches it in the DB.
            crashStatistics.storeCrash(crash,Metrics.getEnvironment(),activityName,isSampled,isQuickDowngradeWork);
        }
    }
}
