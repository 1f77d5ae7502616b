/*
 * Each fetch runs on its own "logreport-config" thread, and the callbacks wait in one static list
 * shared by all requests. After a 2xx response, the body goes to
 * LogReportSwitcher.updateConfigInfo. Then the string stored under "hertz_config_key" in
 * MemoryUtils is read and handed to every queued callback, and each callback is removed once
 * called. On a failed or non-2xx fetch, no callback is called, and they stay queued for the next
 * successful fetch.
 */
package com.dianping.logreportswitcher.utils;

import com.dianping.logreportswitcher.IHertzCfgGetCallBack;
import com.dianping.logreportswitcher.IInitParameter;
import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the switch config (a GET of the setting horai.logreport.config.url), saves it when it
 * is newer, and hands its "hertz_config_key" to the waiting callbacks.
 */
public class HttpsUtils {
    /**
     * A CopyOnWriteArrayList lets the delivery loop remove callbacks while it walks the list,
     * because its iterator walks a snapshot.
     */
    private static final List<IHertzCfgGetCallBack> cfgCallBackList = new CopyOnWriteArrayList<>();

    public static List<IHertzCfgGetCallBack> getCfgCallBackList() {
        return cfgCallBackList;
    }

    public static void sendReportRequest(final IInitParameter parameter, IHertzCfgGetCallBack callBack) {
        if (callBack != null) {
            cfgCallBackList.add(callBack);
        }
        // The modify time is stamped before the network call, so it is set even when the fetch
        // then fails.
        MemoryUtils.newInstance().saveConfigModifyKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(System.getProperty("horai.logreport.config.url",
                            "http://127.0.0.1:8093/logreport/config")).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Returning here leaves the queued callbacks in the list, so they wait for a
                    // later fetch.
                    if (conn.getResponseCode() / 100 != 2) {
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    LogReportSwitcher.instance().updateConfigInfo(new String(out.toByteArray(), StandardCharsets.UTF_8));
                    // This is read after updateConfigInfo returns, and it is null if the key was
                    // never stored.
                    String hertz = MemoryUtils.newInstance().getStringValue("hertz_config_key");
                    for (IHertzCfgGetCallBack cb : cfgCallBackList) {
                        cb.onCallBack(hertz);
                        // A callback added during this loop is not in the snapshot, so it waits
                        // for the next fetch.
                        cfgCallBackList.remove(cb);
                    }
                } catch (Exception e) {
                    // Outside debug mode, failures are dropped silently.
                    if (parameter != null && parameter.isDebug()) {
                        android.util.Log.d("LogReportSwitcher", "config fetch failed: " + e);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "logreport-config").start();
    }
}
