/*
 * Logging helpers for the MAPI SDK that write to the local log under one tag and, when asked, also
 * to Logan. Per-request timing lives in a concurrent map keyed by request id: logRequestStart
 * stores the start time, logRequestStep and logRequestEnd compute elapsed milliseconds from it,
 * and logRequestEnd removes the entry. Errors also go to NovaCodeLog, with the stack trace
 * appended.
 */
package com.dianping.dataservice.mapi.utils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Log;
import com.dianping.util.exception.ExceptionUtil;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class LogUtils {

    private static final String TAG = "MAPI-SDK";
    /**
     * DecimalFormat is not thread-safe, which is why both formatters sharing this instance are
     * synchronized; the pattern keeps at most two decimals and drops trailing zeros.
     */
    private static final DecimalFormat TIME_DECIMAL = new DecimalFormat("#.##");
    /**
     * Entries are removed only by logRequestEnd, so a request that starts but never ends keeps its
     * entry.
     */
    private static final ConcurrentHashMap<String, Long> reqStartTimeMap = new ConcurrentHashMap<>();

    private LogUtils() {
    }

    public static synchronized String formatPercent(float percent) {
        return TIME_DECIMAL.format(percent);
    }

    public static void logRequestStart(String log, Request request) {
        long now = System.currentTimeMillis();
        String reqId = request.reqId();
        reqStartTimeMap.put(reqId, now);
        Log.i(TAG, String.format(Locale.getDefault(), "(%s)[%s] 请求开始(%s) : %s", reqId, Thread.currentThread().getName(), log, request.url()));
    }

    public static void logRequestStep(String log, Request request, long costInNs) {
        String reqId = request.reqId();
        long now = System.currentTimeMillis();
        Long time = reqStartTimeMap.get(reqId);
        // With no recorded start, because logRequestStart was never called or the request already
        // ended, elapsed time comes out near 0 ms instead of failing.
        Long startTime = time == null ? now : time;
        long costInMs = System.currentTimeMillis() - startTime;
        // Shows total time since start after -> and this step's own cost after +, e.g. costInNs
        // 3,500,000 prints +3.5ms.
        Log.i(TAG, String.format(Locale.getDefault(), "(%s)[%s][->%sms][+%sms] %s : %s", reqId, Thread.currentThread().getName(), costInMs + "", nano2Ms(costInNs), log, request.url()));
    }

    public static void logRequestEnd(String log, Request request) {
        String reqId = request.reqId();
        long now = System.currentTimeMillis();
        Long time = reqStartTimeMap.get(reqId);
        Long startTime = time == null ? now : time;
        long costInMs = System.currentTimeMillis() - startTime;
        Log.i(TAG, String.format(Locale.getDefault(), "(%s)[%s][总用时 %sms] 请求结束(%s) : %s", reqId, Thread.currentThread().getName(), costInMs + "", log, request.url()));
        // Removed only after logging so the line above still sees the start time.
        reqStartTimeMap.remove(reqId);
    }

    public static void logi(String log, boolean remote) {
        Log.i(TAG, log);
        if (remote) {
            Logan.w(log, 3, new String[]{TAG});
        }
    }

    public static void logd(String log, boolean remote) {
        Log.d(TAG, log);
        if (remote) {
            Logan.w(log, 3, new String[]{TAG});
        }
    }

    public static void logw(String log, boolean remote) {
        Log.w(TAG, log);
        if (remote) {
            Logan.w(log, 3, new String[]{TAG});
        }
    }

    public static void loge(String tag, String log, Throwable throwable, boolean remote) {
        // The stack trace follows a blank line, and the same text goes to every sink; the remote
        // copy is tagged with both the SDK tag and the caller's tag.
        String message = log + "\n\n" + ExceptionUtil.throwable2string(throwable);
        Log.e(TAG, message);
        NovaCodeLog.e(DefaultMApiService.class, tag, message);
        if (remote) {
            Logan.w(message, 3, new String[]{TAG, tag});
        }
    }

    public static void loge(String tag, Exception e) {
        // Always sent remotely; with an empty message the text starts with the blank line and then
        // the stack trace.
        loge(tag, "", e, true);
    }

    public static synchronized String nano2Ms(long nanos) {
        // E.g. 1,234,567 ns formats as 1.23 and 2,000,000 ns as 2.
        return TIME_DECIMAL.format((nanos) / 1e6d);
    }
}
