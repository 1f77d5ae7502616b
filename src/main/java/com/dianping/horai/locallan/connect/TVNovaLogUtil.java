/*
 * Logging helper that queues each call on the shared single background thread, so callers never
 * wait on logging and messages keep their order. Info calls write to both the Android log and
 * NovaCodeLog, error calls only to NovaCodeLog, and any exception inside a logging task is
 * swallowed.
 */
package com.dianping.horai.locallan.connect;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horai.locallan.SingleBackService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TVNovaLogUtil {
    public static void i(final Class clazz, String msg) {
        i(clazz, "", msg);
    }

    public static void i(final Class clazz, final String tag, final String msg) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    // The class's simple name is the Android log tag, and the tag argument is only
                    // a prefix on the message text.
                    Log.i(clazz.getSimpleName(), tag + msg);
                    NovaCodeLog.i(clazz, tag + msg);
                } catch (Exception e) {
                }
            }
        });

    }

    public static void e(final Class clazz, String msg) {
        e(clazz, "", msg);
    }

    public static void e(final Class clazz, final String tag, final Throwable e) {
        // A throwable is turned into its full printed stack trace before it is queued.
        e(clazz, tag, stackTraceToString(e));
    }

    public static void e(final Class clazz, final String tag, final String msg) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    NovaCodeLog.e(clazz, tag, msg);
                } catch (Exception e) {
                }
            }
        });
    }


    public static String stackTraceToString(Throwable e) {
        // Captures the printStackTrace output in memory instead of printing it to standard error.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

}
