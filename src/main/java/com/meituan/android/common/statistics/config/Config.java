/*
 * Holds reporting settings, a retry count and a maximum report count, plus an on/off switch kept
 * in the "configStore" preferences. A private routine fetches remote configuration text using the
 * app name, the platform and a fixed version. It turns the switch off when that text contains the
 * app's version name, and stamps the time of each save. A second private check reports whether an
 * hour has passed since that stamp. isSwitchOn returns true until a value has been stored.
 */
package com.meituan.android.common.statistics.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class Config {

    private Context mContext;
    private AtomicBoolean mIsRunning;
    private int mTryCountIfFail;
    private int mReportMaxCount;

    public class ConfigResult {
        /**
         * Gson binds the JSON key "switch" to switchOff, since switch is a Java keyword.
         */
        @SerializedName("switch")
        public String switchOff;
    }

    public Config(Context context) {
        mContext = context;
        mIsRunning = new AtomicBoolean(false);
        // Defaults are 3 retries and at most 50 reports.
        mTryCountIfFail = 3;
        mReportMaxCount = 50;
    }

    public void start() {
    }

    public boolean isSwitchOn() {
        // Reads the same preferences file and key that saveSwitch writes, and gives true when
        // nothing has been saved.
        return mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE).getBoolean("switch", true);
    }

    public void setTryCount(int tryCount) {
        mTryCountIfFail = tryCount;
    }

    public int getTryCount() {
        return mTryCountIfFail;
    }

    public void setReportCount(int count) {
        mReportMaxCount = count;
    }

    public int getReportCount() {
        return mReportMaxCount;
    }

    private void obtain() {
        String configInfo = null;
        Map<String, String> options = new HashMap<String, String>();
        options.put("appname", AppUtil.getApplicationName(mContext));
        options.put("platform", "android");
        options.put("version", "4.7.3");
        try {
            configInfo = NetworkController.obtainConfig(options);
        } catch (Exception e) {
            LogUtil.e("statistics", "Reporter - obtain: " + e.getMessage(), e);
        }
        try {
            if (!TextUtils.isEmpty(configInfo)) {
                // The response is matched by substring. If it contains the current version name
                // anywhere, reporting is switched off; any other non-empty response switches it
                // on; an empty or failed fetch leaves the stored value unchanged. Example: a
                // version name of "1.2" also matches text that contains "1.2.5".
                if (configInfo.contains(AppUtil.getVersionName(mContext))) {
                    saveSwitch(false);
                } else
                    saveSwitch(true);
            }
        } catch (Exception e) {
            LogUtil.e("statistics", "Config - obtain: " + e.getMessage(), e);
        }
    }

    private void saveSwitch(boolean on) {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("switch", on);
        // This timestamp is what isNeedRefreshSwitch measures against.
        editor.putLong("time", System.currentTimeMillis());
        // commit writes synchronously, so it blocks the calling thread until the preferences are
        // on disk.
        editor.commit();
    }

    private boolean isNeedRefreshSwitch() {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        long time = sp.getLong("time", 0);
        // Example: with no saved time the default 0 is used, so the difference is far beyond one
        // hour (3,600,000 ms) and a refresh is due.
        return System.currentTimeMillis() - time >= 60 * 60 * 1000l;
    }

    public Context getContext() {
        // Returns the application context of the stored context rather than the stored context
        // itself.
        return mContext.getApplicationContext();
    }
}
