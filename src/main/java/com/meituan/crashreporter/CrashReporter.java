/*
 * Process-wide entry point for crash reporting. init stores the application context and config,
 * builds the shared Environment and starts crash statistics when the config is enabled. It then
 * either starts regular reporting in this process or only runs tombstone detection. Most other
 * methods are static pass-throughs to the statistics, container-recorder and metrics singletons,
 * so they do not depend on this object's fields. registerCrashInfoProvider and
 * unRegisterCrashInfoProvider use the Environment that only init creates, so init must run before
 * them.
 */
package com.meituan.crashreporter;

import android.content.Context;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.crashreporter.container.ContainerRecorder;
import com.meituan.crashreporter.container.ContainerRecorderManager;
import com.meituan.crashreporter.crash.CrashStatisticsManager;
import com.meituan.crashreporter.interceptor.MetricsFDInterceptor;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.MetricsMrnJSMemoryCollectCallBack;
import com.meituan.snare.Snare;
import com.sankuai.common.utils.ProcessUtils;

public class CrashReporter {

    private Context mContext;

    private CrashReporterConfig mConfig;

    private MetricsFDInterceptor mFdInterceptor;

    /**
     * Created once by init and shared statically; null until then.
     */
    private static Environment sEnvironment;

    private static CrashReportListener sReportListener;

    private static CrashReporter sInstance;

    @Deprecated
    public void registerHorn() {
        registerHorn("crash_reporter");
    }

    @Deprecated
    public void registerHorn(String group) {
    }

    /**
     * Written by init from the process bitness check and read from other threads without locking,
     * hence volatile.
     */
    public static volatile boolean is64;

    /**
     * Crash type codes passed through storeCrash; the overload without a type argument uses
     * TYPE_STORE_CRASH.
     */
    public static final int TYPE_CRASH = 0;

    public static final int TYPE_STORE_CRASH = 1;

    public static final int TYPE_LEAK = 2;


    /**
     * A non-null mContext marks a finished init, so a second call returns at once and ignores its
     * new config. The raw context goes to the context provider, while this object keeps only the
     * application context so it never holds an activity.
     */
    public CrashReporter init(Context mContext, CrashReporterConfig config) {
        if (this.mContext != null) {
            return this;
        }

        is64 = ProcessUtils.is64Bit();

        Internal.sCrashReporterConfig = config;
        ContextProvider.getInstance().updateContext(mContext);

        this.mContext = mContext.getApplicationContext();
        this.mConfig = config;
        sEnvironment = new Environment(this.mContext, this.mConfig);
        // When isEnable is false no statistics start, but the reporting branch below still runs.
        if (config.isEnable()) {
            CrashStatisticsManager.getInstance().start(mContext);
        }

        // Either starts regular upload in this process, or, for a process that should not report,
        // only scans for native tombstones.
        if (config.shouldReportInCurrentProcess()) {
            CrashReporterManager.getInstance().startReportRegular();
        } else {
            Snare.getInstance().detectTombstones();
        }
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    @Deprecated
    public CrashReporter addFDInterceptor(MetricsFDInterceptor interceptor) {
        if (interceptor != null) {
            mFdInterceptor = interceptor;
        }
        return this;
    }

    @Deprecated
    public MetricsFDInterceptor getFdInterceptor(){
        return mFdInterceptor;
    }


    /**
     * Before init, builds a placeholder config with empty uuid and token and caches it in mConfig;
     * a later init still replaces it, because init's guard checks mContext, not mConfig.
     */
    public CrashReporterConfig getAppConfig() {
        if (mConfig == null) {
            mConfig = new CrashReporterConfig() {
                @Override
                public String getUuid() {
                    return "";
                }

                @Override
                public String getToken() {
                    return "";
                }
            };
        }
        return mConfig;
    }

    public static Environment getEnvironment() {
        return sEnvironment;
    }

    /**
     * Lazily creates the single instance on first call; the second null check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static CrashReporter getInstance() {
        if (sInstance == null) {
            synchronized (CrashReporter.class) {
                if (sInstance == null) {
                    sInstance = new CrashReporter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Requires init to have run, since sEnvironment is assigned only there and is null before.
     */
    public void registerCrashInfoProvider(CrashInfoProvider infoProvider) {
        sEnvironment.registerCrashInfoProvider(infoProvider);
    }

    public void unRegisterCrashInfoProvider(CrashInfoProvider infoProvider) {
        sEnvironment.unRegisterCrashInfoProvider(infoProvider);
    }

    public static void storeCrash(final Throwable e, final int type, final String uncaughtThreadName, final boolean runSync) {
        CrashStatisticsManager.getInstance().storeCrash(e, type, uncaughtThreadName, runSync);
    }

    public static void storeCrash(final Throwable e, final String uncaughtThreadName, final boolean runSync) {
        CrashStatisticsManager.getInstance().storeCrash(e, TYPE_STORE_CRASH, uncaughtThreadName, runSync);
    }

    /**
     * @deprecated 请使用 {@link #storeCrash(Throwable, String, boolean)} 代替；
     */
    @Deprecated
    public static void storeCrash(final String log, final int type, final String threadName, final boolean isUncaughtE, final boolean runSync) {
        CrashStatisticsManager.getInstance().storeCrash(log, type, threadName, isUncaughtE, runSync);
    }

    public static ContainerRecorder obtainContainerRecorder(String imageID) {
        return ContainerRecorderManager.getInstance().obtain(imageID);
    }

    public static void reportMemoryLeakInfo(String leakLog, String activityName) {
        CrashStatisticsManager.getInstance().reportMemoryLeakInfo(leakLog, activityName);
    }

    public static void reportMemoryLeakInfo(String leakLog, String activityName, String krakenImage, String hierarchyImage) {
        CrashStatisticsManager.getInstance().reportMemoryLeakInfo(leakLog, activityName, krakenImage, hierarchyImage);
    }

    static CrashReportListener getReportListener() {
        return sReportListener;
    }

    /**
     * Static, so one listener serves the whole process; a later call replaces the earlier listener
     * and null clears it.
     */
    public static void setReportListener(CrashReportListener reportListener) {
        sReportListener = reportListener;
    }

    @Deprecated
    public CrashReporter setReportCategory(String category) {
        CrashReporterManager.getInstance().setCategory(category);
        return this;
    }

    // 调试开关
    public static boolean debug;

    /**
     * Sets the static flag, so it affects every reader of CrashReporter.debug, not just this
     * instance; returns this for chaining after init.
     */
    public CrashReporter setDebug(boolean debug) {
        CrashReporter.debug = debug;
        return this;
    }

    public void setMetricsMrnJSMemoryCollectCallBack(MetricsMrnJSMemoryCollectCallBack metricsMrnJSMemoryCollectCallBack) {
        Metrics.getInstance().setMetricsMrnJSMemoryCollectCallBack(metricsMrnJSMemoryCollectCallBack);
    }
}
