/*
 * Batches metric records and posts them as compressed JSON over HTTP to the URL from CatConfig,
 * with one request per appId/unionId pair. send queues records under dataLock. It then either
 * flushes at once or restarts a 15-second delayed flush on a main-looper Handler. sendNow posts a
 * single record at once without queuing it, and flush drains the queue on demand. Every upload
 * runs on a small executor, which first refreshes the sampling config. Nothing is sent while the
 * "base" or "metric" log-report switch is off.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.BLog;
import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSamplingConfig;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.android.jarvis.Jarvis;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直接对接cat上报服务的METRIC服务
 */
@Deprecated
public final class MetricSendManager implements MetricSender2 {

    private static final String TAG = "CatMetric/Old";
    static boolean DEBUG = BaseMonitorService.DEBUG;

    private static volatile MetricSendManager INSTANCE;

    /**
     * Quiet period before a queued batch is flushed; each send restarts it, so a steady stream of
     * records below the size threshold keeps postponing the flush.
     */
    private static final long UPLOAD_INTERVAL = 15 * 1000L;
    /**
     * The check is "greater than", so the 16th queued record triggers an immediate flush.
     */
    private static final int UPLOAD_NUMBER = 15;
    // v2
    private static final int VERSION = 2;
    // android
    private static final int PLATFORM = 1;

    /**
     * Shared by sampling-config refreshes, batch flushes and sendNow, so sendData only ever runs
     * on these pool threads and never on the caller's thread.
     */
    private static final Executor THREAD_POOL_EXECUTOR = Jarvis.newThreadPoolExecutor("MetricSendManager", 1, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private final Object dataLock = new Object();
    /**
     * Pending records, read and written only while holding dataLock; doSend swaps out a snapshot
     * and clears it.
     */
    private final List<MetricData> dataList = new ArrayList<>();

    private Runnable mSendRunnable = new Runnable() {
        @Override
        public void run() {
            doSend();
        }
    };

    /**
     * Only hosts the delayed flush timer; the posted runnable just hands work to the executor, so
     * no network I/O happens on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled once in the constructor and copied into the "commonTags" object of every payload.
     */
    private final Map<String, String> commonTags = new HashMap<>();

    /**
     * Double-checked locking on the volatile INSTANCE; the context is only used by the first call,
     * and the sampling-config refresh is started once, inside the lock.
     */
    public static MetricSendManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetricSendManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetricSendManager(context);
                    INSTANCE.initSamplingConfig();
                }
            }
        }
        return INSTANCE;
    }

    private MetricSendManager(Context context) {
        commonTags.put("platform", String.valueOf(PLATFORM));
        commonTags.put("sysVersion", UtilTools.getSystemVersion());
        // Reports the numeric version code, not a version name.
        commonTags.put("appVersion", String.valueOf(UtilTools.getVersionCode(context)));
        commonTags.put("model", UtilTools.getPhoneModel());
    }

    private void initSamplingConfig() {
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MetricSamplingConfig.getInstance().buildOrUpdateSamplingConfig();
            }
        });
    }

    @Override
    public int getConfigRateData(String key) {
        return MetricSamplingConfig.getInstance().getConfigRateData(key);
    }

    @Override
    public void send(MetricData data) {
        if (!LogReportSwitcher.instance().isLogReport("base")
                || !LogReportSwitcher.instance().isLogReport("metric")) {
            return;
        }
        if (data == null) {
            return;
        }

        // cat原始log
        BLog.logMetric(data);

        boolean needSend = false;
        // The size check is made under the same lock as the add, so exactly the caller that pushes
        // the list past the threshold sees needSend.
        synchronized (dataLock) {
            dataList.add(data);
            if (dataList.size() > UPLOAD_NUMBER) {
                needSend = true;
            }
        }
        // Cancel any pending timer first, so that a call ends with either an immediate flush or a
        // fresh 15-second timer, never both.
        handler.removeCallbacks(mSendRunnable);
        if (needSend) {
            doSend();
        } else {
            handler.postDelayed(mSendRunnable, UPLOAD_INTERVAL);
        }
    }

    @Override
    public void sendNow(final MetricData data, final MetricSendCallback sendCallback) {
        if (!LogReportSwitcher.instance().isLogReport("base")
                || !LogReportSwitcher.instance().isLogReport("metric")) {
            if (sendCallback != null) {
                // Code 1001 is used when either switch is off; 1002 is used for null data; 1003 is
                // used when the request fails or returns a non-2xx status.
                sendCallback.onNotSent(1001, data);
            }
            return;
        }

        if (data == null) {
            if (sendCallback != null) {
                sendCallback.onNotSent(1002, null);
            }
            return;
        }

        // The record skips the queue, the size threshold and BLog, and is posted alone in its own
        // request.
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MetricSamplingConfig.getInstance().buildOrUpdateSamplingConfig();
                List<MetricData> list = new ArrayList<>();
                list.add(data);
                boolean isSend = sendData(list);
                if (sendCallback != null) {
                    if (isSend) {
                        sendCallback.onSent();
                    } else {
                        sendCallback.onNotSent(1003, data);
                    }
                }
            }
        });

    }

    private JSONObject getSendObj(List<MetricData> list) {
        JSONObject result = new JSONObject();

        JSONArray data = new JSONArray();
        for (MetricData metricData : list) {
            JSONObject jsonObject = metricData.toJSON();
            // appId is stripped from each record because it already travels in the URL's p
            // parameter.
            jsonObject.remove("appId");
            data.put(jsonObject);
        }
        // A failing put is only printed, so the returned object may lack commonTags or data.
        try {
            result.put("commonTags", new JSONObject(commonTags));
            result.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void doSend() {
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MetricSamplingConfig.getInstance().buildOrUpdateSamplingConfig();
                List<MetricData> list ;
                // Copy and clear under the lock, so records added during the upload land in the
                // next batch instead of being lost or sent twice.
                synchronized (dataLock) {
                    list = new ArrayList<>(dataList);
                    dataList.clear();
                }
                if (list.isEmpty()) {
                    return;
                }
                Map<String, List<MetricData>> map = new HashMap<>();
                for (MetricData metricData : list) {
                    // Example: appId 10 with unionId "u1" gives key "10-u1"; a null unionId gives
                    // "10-null".
                    String key = metricData.appId + "-" + metricData.unionId;
                    List<MetricData> metricDataList;
                    if (map.containsKey(key)) {
                        metricDataList = map.get(key);
                    } else {
                        metricDataList = new ArrayList<>();
                        map.put(key, metricDataList);
                    }
                    metricDataList.add(metricData);
                }
                for (List<MetricData> metricDataList : map.values()) {
                    // The result is ignored, so records of a group whose request fails are not
                    // queued again.
                    sendData(metricDataList);
                }
            }
        });
    }

    private boolean sendData(List<MetricData> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }

        Closeable is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;

        String metrixUrl = CatConfig.getMetrixUrl();
        // Callers pass lists that share one appId/unionId (a single record or one grouped batch),
        // so the first record's IDs stand for the whole list.
        String appId = list.get(0).appId;
        String unionId = list.get(0).unionId;

        StringBuilder builder = new StringBuilder(metrixUrl);
        // Example: appId 10, unionId "u1" gives base?p=10&v=2&unionId=u1; a null unionId omits the
        // parameter, while an empty one yields "&unionId=".
        builder.append("?").append("p=").append(appId);
        builder.append("&v=").append(VERSION);
        if (unionId != null) {
            builder.append("&unionId=").append(unionId);
        }

        String url = builder.toString();
        if (DEBUG) {
            Log.d(TAG, "url URL : " + url);
        }
        try {
            URL connectUrl = new URL(url);
            conn = (HttpURLConnection) HttpURLWrapper
                    .wrapURLConnection(connectUrl.openConnection());
            CatGlobalConfig.mayEnableH2(conn);
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Declares a compressed body; the bytes written below come from UtilTools.compress.
            conn.addRequestProperty("Content-Encoding", "gzip");

            JSONObject ret = getSendObj(list);
            if (DEBUG) {
                Log.d(TAG, "object json: " + ret);
            }

            byte[] bytes = UtilTools.compress(ret.toString().getBytes());
            os = conn.getOutputStream();
            os.write(bytes);
            is = conn.getInputStream();

            // Any 2xx status (200–299) counts as success; for error statuses, HttpURLConnection
            // usually throws from getInputStream first, ending in the catch.
            int code = conn.getResponseCode();
            boolean isHttpOk = code / 100 == 2;

            if (isHttpOk) {
                if (DEBUG) {
                    Log.d(TAG, "Metric report send success, code: " + code);
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, "Failed to send Metric report, code: " + code);
                }
            }

            return isHttpOk;
        } catch (Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "Failed to send Metric report, execption:" + t);
            }
            return false;
        } finally {
            // Runs on every path so that streams are closed and the connection released even after
            // an exception.
            UtilTools.closeQuietly(os);
            UtilTools.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void flush() {
        // Only schedules an async drain and leaves any pending timer in place; when that timer
        // fires later it finds an empty list and returns.
        doSend();
    }
}
