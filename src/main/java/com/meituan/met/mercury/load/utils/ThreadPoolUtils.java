/*
 * Builds named thread pools through Jarvis and fills in defaults sized from the CPU count. Each
 * getThreadPool overload supplies one more default and delegates to the next, ending at the
 * full-argument version. Every pool name gets the same prefix before it is passed on.
 */
package com.meituan.met.mercury.load.utils;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps CPU_COUNT - 1 into 2..4: eight cores give min(7, 4) = 4, and two cores give max(2, 1)
     * = 2.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * Twice the core count plus one, for example 17 on eight cores.
     */
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int DEFAULT_KEEP_ALIVE_SECONDS = 10;
    private static final String THREAD_PREFIX_NAME = "DDD-";

    private ThreadPoolUtils() {
    }

    public static ThreadPoolExecutor getThreadPool(String poolName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue) {
        String threadName = getThreadName(poolName);
        return Jarvis.newThreadPoolExecutor(threadName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public static ThreadPoolExecutor getThreadPool(String poolName, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return getThreadPool(poolName, DEFAULT_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE, keepAliveTime, unit, workQueue);
    }

    public static ThreadPoolExecutor getThreadPool(String poolName, BlockingQueue workQueue) {
        return getThreadPool(poolName, DEFAULT_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue);
    }

    public static ThreadPoolExecutor getThreadPool(String poolName) {
        // The default queue has capacity Integer.MAX_VALUE, so it is effectively unbounded.
        return getThreadPool(poolName, new LinkedBlockingQueue());
    }

    public static ScheduledExecutorService getScheduledThreadPool(String poolName) {
        return getScheduledThreadPool(poolName, DEFAULT_CORE_POOL_SIZE);
    }

    public static ScheduledExecutorService getScheduledThreadPool(String poolName, int corePoolSize) {
        String threadName = getThreadName(poolName);
        return Jarvis.newScheduledThreadPool(threadName, corePoolSize);
    }

    /**
     * Pool name "io" becomes thread name "DDD-io".
     */
    private static String getThreadName(String poolName) {
        return THREAD_PREFIX_NAME + poolName;
    }
}
