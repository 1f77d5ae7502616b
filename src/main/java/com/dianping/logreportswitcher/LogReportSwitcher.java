/*
 * Process-wide singleton that answers whether a log type may be reported and serves config strings
 * cached in MemoryUtils. init should run first: it stores the application context and init
 * parameters, and on its first call in the main process it schedules a config fetch after a random
 * delay when the local flags show config is missing. isLogReport and getHertzConfig may trigger
 * further fetches, throttled by isTriggerRequest, which compares the current time with the stored
 * modification time and interval. updateConfigInfo saves pushed config only when its version
 * compares newer.
 */
package com.dianping.logreportswitcher;

import android.content.Context;

import com.dianping.logreportswitcher.utils.FileUtils;
import com.dianping.logreportswitcher.utils.HttpsUtils;
import com.dianping.logreportswitcher.utils.MemoryUtils;
import com.dianping.logreportswitcher.utils.ProcessUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public final class LogReportSwitcher implements SwitcherConfig {

    private final static int MINUTE = 60 * 1000;
    private IInitParameter mInitParameter;
    /**
     * True until the first init call; flipping it makes the one-time setup run on the first call,
     * while later calls only replace the context and parameters.
     */
    private AtomicBoolean isInit = new AtomicBoolean(true);
    private MemoryUtils memoryUtils;
    private Context mContext;

    private LogReportSwitcher() {
        memoryUtils = MemoryUtils.newInstance();
    }

    /**
     * Class initialisation creates the singleton on the first instance() call.
     */
    private final static class SwitchHolder {
        final static LogReportSwitcher singleton = new LogReportSwitcher();
    }

    /**
     * A fetch is needed unless both the "base" and "mobileapi" flags are stored as true; a missing
     * flag reads as false.
     */
    private boolean isNeedsFetchConfig() {
        return !FileUtils.getBoolean("base", false) || !FileUtils.getBoolean("mobileapi", false);
    }

    public static LogReportSwitcher instance() {
        return SwitchHolder.singleton;
    }

    public boolean isDebug() {
        // Reports debug mode until init supplies parameters, and again after removeCallBacks drops
        // them.
        return mInitParameter == null || mInitParameter.isDebug();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public void init(final Context context, IInitParameter initEntity) {
        mContext = context.getApplicationContext();
        mInitParameter = initEntity;
        if (isInit.get()) {
            isInit.set(false);
            memoryUtils.initLocalInfo(context);
            if (ProcessUtils.isMainProcess(context)) {
                if (isNeedsFetchConfig()) {
                    XLog.d("LogReportSwitcher", "1 > close cat , init fetch config ");
                    Random random = new Random();
                    // nextInt(MINUTE) gives 0 to 59999, so the delay ranges from 1 to 60000 ms.
                    final int time = 1 + random.nextInt(MINUTE);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the timer inside its own task ends the timer thread after
                            // this single run.
                            timer.cancel();
                            XLog.d("LogReportSwitcher", "1 > init fetch time : " + time);
                            HttpsUtils.sendReportRequest(mInitParameter, null);
                            cancel();
                        }
                    }, time);
                }
            }
        }
    }

    public boolean isLogReport(String key) {
        return isLogReport(key, true);
    }

    public boolean isLogReport(String key, boolean defaultValue) {
        // While the config flags are still missing, each query may start a fetch, but only after
        // the request interval has passed.
        if (isNeedsFetchConfig() && mContext != null) {
            if (isTriggerRequest(mContext)) {
                HttpsUtils.sendReportRequest(mInitParameter, null);
            }
        }
        // Unknown types return false no matter what defaultValue is; defaultValue is only passed
        // to MemoryUtils for known types.
        if (!Constant.TYPE_LIST.contains(key)) {
            XLog.e("LogReportSwitcher", "illegal type:" + key);
            return false;
        }
        return memoryUtils.getBooleanValue(key, defaultValue);
    }

    public String getLoganConfig() {
        return memoryUtils.getStringValue("appproperties_key");
    }

    public String getSampleRate() {
        return memoryUtils.getStringValue("sample_config_key");
    }

    public String getMetricSampleRate() {
        return memoryUtils.getStringValue("metric_sample_config_key");
    }

    @Deprecated
    public void getHertzConfig(IHertzCfgGetCallBack callBack) {
        getHertzConfig(callBack, mContext);
    }

    public void getHertzConfig(IHertzCfgGetCallBack callBack, Context context) {
        // With a null callback the method returns at once and no fetch starts.
        if (callBack == null) return;
        // The callback goes to a network fetch when the interval has passed or nothing is cached;
        // otherwise it gets the cached string at once, on the calling thread.
        if (isTriggerRequest(context)) {
            HttpsUtils.sendReportRequest(mInitParameter, callBack);
        } else {
            String hertzConfig = memoryUtils.getStringValue("hertz_config_key");
            if (hertzConfig == null) {
                HttpsUtils.sendReportRequest(mInitParameter, callBack);
            } else {
                callBack.onCallBack(hertzConfig);
            }
        }
    }

    /**
     * Clears the pending config callbacks held by HttpsUtils and drops the init parameters.
     */
    public void removeCallBacks() {
        if (HttpsUtils.getCfgCallBackList() != null) {
            HttpsUtils.getCfgCallBackList().clear();
        }
        if (mInitParameter != null) {
            mInitParameter = null;
        }
    }

    /**
     * The interval defaults to 5 minutes, 300000 ms. Example: a last time of 1,000,000 and a
     * current time of 1,250,000 give 250,000, below 300,000, so no request.
     */
    private synchronized boolean isTriggerRequest(Context context) {
        long nowTimes = System.currentTimeMillis();
        long lastReqTime = memoryUtils.getLongValue("config_modified_time_key");
        long reqInterval = memoryUtils.getLongValue("cfg_req_interval_key",
                5 * MINUTE);

        long intervalMillis = nowTimes - lastReqTime;
        return intervalMillis >= reqInterval;
    }

    @Override
    public String getConfigVerison() {
        return memoryUtils.getStringValue("config_version_key");
    }

    @Override
    public void updateConfigInfo(String updataJson) {
        try {
            // Config is saved only when compareConfigVersion returns a positive value; the modify
            // time is saved before the config itself, and malformed JSON is printed and ignored.
            if (MemoryUtils.newInstance().compareConfigVersion(updataJson) > 0) {
                //需要更新数据
                MemoryUtils.newInstance().saveConfigModifyKey();
                MemoryUtils.newInstance().saveConfigInfo(updataJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCallBackConfigInfo(CallBackConfigInfo configInfo) {
        MemoryUtils.newInstance().setCallBackConfigInfo(configInfo);
    }

    public interface CallBackConfigInfo {
        void onCallBackConifigInfoLisenter(String string);
    }
}
