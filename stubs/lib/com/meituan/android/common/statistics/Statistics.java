// Stand-in for the LX analytics SDK (com.meituan.android.common.statistics.Statistics): events are
// written to logcat (when debug is on) instead of being reported to a server.
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public final class Statistics {
    private static final String TAG = "Statistics";

    private static AbsEnvironment environment;
    private static final Map<String, String> defaultEnvironment = new HashMap<>();
    private static final Map<String, String> pageChannels = new HashMap<>();
    private static final Map<String, String> pageNames = new HashMap<>();
    private static String defaultChannelName = "";
    private static String uuid = "";
    private static boolean debug;
    private static boolean mock;
    private static Uri mockUri;

    private Statistics() {
    }

    public static void initStatistics(Context context, AbsEnvironment env) {
        environment = env;
    }

    public static void updateDefaultEnvironment(String key, String value) {
        defaultEnvironment.put(key, value);
    }

    public static void setDefaultChannelName(String channelName) {
        defaultChannelName = channelName;
    }

    public static void setDefaultChannelName(String pageInfoKey, String channelName) {
        pageChannels.put(pageInfoKey, channelName);
    }

    public static void resetPageName(String pageInfoKey, String pageName) {
        pageNames.put(pageInfoKey, pageName);
    }

    public static void setUUID(String value) {
        uuid = value;
    }

    public static void startEvent(Activity activity) {
        record("start", AppUtil.generatePageInfoKey(activity), pageName(activity), null);
    }

    public static void quitEvent(Activity activity) {
        record("quit", AppUtil.generatePageInfoKey(activity), pageName(activity), null);
    }

    public static void enableDebug() {
        debug = true;
    }

    public static void disableDebug() {
        debug = false;
    }

    public static void enableMock() {
        mock = true;
    }

    public static void disableMock() {
        mock = false;
    }

    public static void setMockUri(Uri uri) {
        mockUri = uri;
    }

    public static Channel getChannel() {
        return new Channel(defaultChannelName);
    }

    public static Channel getChannel(String name) {
        return new Channel(name);
    }

    private static String pageName(Activity activity) {
        String name = activity == null ? null : pageNames.get(AppUtil.generatePageInfoKey(activity));
        return name != null ? name : activity == null ? "" : activity.getClass().getName();
    }

    static synchronized void record(String type, String pageInfoKey, String id, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(type).append(' ').append(id).append(" page=").append(pageInfoKey)
                .append(" uuid=").append(uuid).append(" env=").append(defaultEnvironment);
        if (environment != null) {
            sb.append(" app=").append(environment.getAPP()).append(" ch=").append(environment.getCh());
        }
        if (params != null) {
            sb.append(" params=").append(params);
        }
        if (mock && mockUri != null) {
            sb.append(" mock=").append(mockUri);
        }
        if (debug) {
            Log.d(TAG, sb.toString());
        }
    }

    public static class Channel {
        private final String name;

        Channel(String name) {
            this.name = name;
        }

        public void writePageView(String pageInfoKey, String cid, Map<String, Object> params) {
            record(name + " pv", pageInfoKey, cid, params);
        }

        public void writeModelView(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
            record(name + " mv", pageInfoKey, cid + "/" + bid, params);
        }

        public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> params) {
            record(name + " mc", pageInfoKey, bid, params);
        }
    }
}
