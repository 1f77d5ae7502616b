/*
 * Static entry point for logging: the overloads for each level (v, d, i, w, e, m) fill a missing
 * tag with "" and a missing throwable with null, then funnel into print, which hands the call to
 * every logger registered through setLogFactory, in registration order. Until a factory is
 * registered, every log call does nothing.
 */
package com.sankuai.ng.common.log;

import java.util.ArrayList;
import java.util.List;

public final class LogHelper {
    /**
     * Grows only through setLogFactory; entries are never removed.
     */
    private static List<ILogger> sLoggers = new ArrayList<>();

    public static void v(String msg) {
        v("", msg);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        print(LogLevel.VERBOSE, tag, msg, tr);
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(LogLevel.DEBUG, tag, msg, tr);
    }

    public static void i(String msg) {
        i("", msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        print(LogLevel.INFO, tag, msg, tr);
    }

    public static void w(String msg) {
        w("", msg);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        print(LogLevel.WARN, tag, msg, tr);
    }

    public static void e(String msg) {
        e("", msg);
    }

    /**
     * Logs only the throwable, with an empty tag and an empty message.
     */
    public static void e(Throwable tr) {
        e("", tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(LogLevel.ERROR, tag, msg, tr);
    }

    public static void m(String msg) {
        m("", msg);
    }

    public static void m(String tag, String msg) {
        m(tag, msg, null);
    }

    public static void m(String tag, String msg, Throwable tr) {
        print(LogLevel.MONITOR, tag, msg, tr);
    }

    /**
     * Loggers run on the caller's thread one after another, so an exception thrown by one stops
     * the rest.
     */
    private static void print(LogLevel logLevel, String tag, String msg, Throwable tr) {
        if (sLoggers != null) {
            for (ILogger logger : sLoggers) {
                logger.log(logLevel, tag, msg, tr);
            }
        }
    }

    /**
     * Each call appends one logger per non-null factory instead of replacing earlier ones, so
     * registering the same factory twice makes every line appear twice. A null or empty argument
     * throws IllegalArgumentException.
     */
    public static void setLogFactory(ILogFactory... logFactories) {
        if (logFactories == null || logFactories.length == 0) {
            throw new IllegalArgumentException("logFactories == null || logFactories.length == 0");
        }

        for (ILogFactory logFactory : logFactories) {
            if (logFactory != null) {
                sLoggers.add(logFactory.createLogger());
            }
        }
    }
}
