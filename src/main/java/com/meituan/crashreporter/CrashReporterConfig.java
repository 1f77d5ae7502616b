/*
 * Supplies crash reporting settings as overridable defaults: an app subclasses it and overrides
 * only what it needs, while CrashReporter.init and Environment read these values. By default
 * everything is enabled, every crash type is reported and reporting runs in the current process.
 */
package com.meituan.crashreporter;

import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.snare.DefaultStrategy;
import com.meituan.snare.SnareConfig;
import com.meituan.snare.Strategy;

public abstract class CrashReporterConfig {

    /**
     * 上报token
     */
    @Deprecated
    public String getToken() {
        return null;
    }

    /**
     * 获取唯一标识
     */
    @Deprecated
    public String getUuid() {
        return null;
    }

    /**
     * 上报策略
     */
    @Deprecated
    public Strategy getReportStrategy() {
        return new DefaultStrategy();
    }

    /**
     * Returns a new strategy on each call whose needReport is true for every crash type, local or
     * remote.
     */
    public CrashReportStrategy getCrashReportStrategy() {
        return new CrashReportStrategy() {
            @Override
            public boolean needReport(String crashType, boolean remote) {
                return true;
            }
        };
    }

    /**
     * CrashReporter.init starts crash statistics only when this returns true.
     */
    public boolean isEnable() {
        return true;
    }

    //是否开启java崩溃
    @Deprecated
    public boolean isJavaCrashEnable() {
        return true;
    }

    //是否开启jni崩溃
    @Deprecated
    public boolean isJNICrashEnable() {
        return true;
    }

    //上报的城市id
    @Deprecated
    public long getCityId() {
        return -1;
    }

    //上报的城市名称
    @Deprecated
    public String getCityName() {
        return "";
    }

    //上报的dfpid
    public String getDfpId() {
        return "";
    }

    //上报的userid
    public String getUserId() {
        return "";
    }

    //上报的渠道信息
    @Deprecated
    public String getChannel() {
        return "";
    }

    //上报的版本信息
    @Deprecated
    public String getAppVersion() {
        return "";
    }

    //上报的版本信息
    @Deprecated
    public String getBuildVersion() {
        return "";
    }

    @Deprecated
    public String getAppName() {
        return null;
    }

    public String getProcessName() {
        return "";
    }

    //上报的额外信息，JSON格式
    public String getCrashOption() {
        return "";
    }

    //上报的APK hash
    @Deprecated
    public String getApkHash() {
        return "";
    }

    @Deprecated
    public boolean isDumpOtherThreadEnable() {
        return false;
    }

    @Deprecated
    public int getDumpOtherThreadCountMax() {
        return 20;
    }

    //最多上报的crash个数
    @Deprecated
    public int getMaxCrashCount() {
        return MAX_CRASH_COUNT;
    }

    @Deprecated
    public int getCrashReportLimit() {
        return CRASH_REPORT_LIMIT;
    }

    @Deprecated
    public boolean isDumpMemoryMapEnable() {
        return true;
    }

    @Deprecated
    public boolean isDumpFdsEnable() {
        return true;
    }

    public boolean isLoganEnable() {
        return false;
    }

    @Deprecated
    public boolean isExtraInfoEnable() {
        return true;
    }

    // logcat最大行数
    @Deprecated
    public int getMaxLogcatLines() {
        return 200;
    }

    // 文件描述符数量阈值
    @Deprecated
    public int getFDThreshold() {
        return 0;
    }

    /**
     * When false, CrashReporter.init skips regular reporting and only triggers tombstone
     * detection.
     */
    public boolean shouldReportInCurrentProcess() {
        return true;
    }

    /**
     * @return true 忽略FinalizerTimeoutException
     */
    public boolean isIgnoreFinalizeTimeoutException(){
        return true;
    }

    public SnareConfig getSnareConfig() {
        return new SnareConfig();
    }

    /**
     * Delegates to getAppName, which returns null by default, so this stays null unless either
     * method is overridden.
     */
    public String getAppNameForFlashBack() {
        return getAppName();
    }





    /**
     * Default returned by getMaxCrashCount; CRASH_REPORT_LIMIT below is the default of
     * getCrashReportLimit.
     */
    public static final int MAX_CRASH_COUNT = 500;

    public static final int CRASH_REPORT_LIMIT = 10;
}
