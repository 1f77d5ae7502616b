package com.meituan.android.httpdns;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Helpers of the HttpDns package: its background threads, list checks and debug log.
 */
class Utils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "httpdns");
            thread.setDaemon(true);
            return thread;
        }
    });

    static void submitThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when host is one of the suffixes or ends in "." followed by one.
     */
    static boolean endsWiths(String host, List<String> suffixes) {
        if (host == null || suffixes == null) {
            return false;
        }
        for (String suffix : suffixes) {
            if (!TextUtils.isEmpty(suffix) && (host.equals(suffix) || host.endsWith("." + suffix))) {
                return true;
            }
        }
        return false;
    }

    static void log(Object msg) {
        Logger.DEFAULT.log(String.valueOf(msg));
    }
}
