/*
 * Static logging helpers that share two process-wide flags set by callers. d writes to Logcat only
 * while debug is on. Every shark call first turns a Throwable into stack-trace text, then always
 * writes to Logan and also to Logcat when debug is on. beta is only stored and returned here.
 */
package com.dianping.nvlbservice;

import android.util.Log;

import com.dianping.networklog.Logan;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LBLog {
    private static final String TAG = "LB";

    private static boolean debug;

    public static void setDebug(boolean debug) {
        LBLog.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    private static boolean beta;

    public static void setBeta(boolean beta) {
        LBLog.beta = beta;
    }

    public static boolean isBeta() {
        return beta;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void shark(Throwable e) {
        shark(TAG, e);
    }

    public static void shark(String tag, Throwable e) {
        shark(tag, getStackTraceString(e));
    }

    public static void shark(String msg) {
        shark(TAG, msg);
    }

    /**
     * Logan gets "tag -> msg", so tag "LB" and msg "x" become "LB -> x", written with level
     * argument 4.
     */
    public static void shark(String tag, String msg) {
        if (debug) {
            d(tag, msg);
        }
        Logan.w(tag + " -> " + msg, 4);
    }

    /**
     * Returns "" for a null throwable or if printing the trace fails. The writer is closed in
     * finally on both paths.
     */
    private static String getStackTraceString(Throwable tr) {
        String stackTrace = "";
        if (tr == null) {
            return stackTrace;
        }
        PrintWriter printWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            tr.printStackTrace(printWriter);
            printWriter.flush();
            stackTrace = stringWriter.toString();
        } catch (Throwable ignore) {
            stackTrace = "";
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        return stackTrace;
    }
}
