/*
 * Lazily creates one shared executor with three core threads named for IPC invocation and runs
 * submitted tasks on it; null tasks are ignored.
 */
package com.android.meituan.multiprocess;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

    private static volatile ExecutorService executorService;
    private static final int DEFAULT_CORE_POOL_SIZE = 3;    //默认线程池数量

    static ExecutorService getExecutorService() {
        // Double-checked locking on the volatile field lets only one pool be created even when
        // several threads make the first call at once.
        if (executorService == null) {
            synchronized (ThreadPool.class) {
                if (executorService == null) {
                    executorService = Jarvis.newScheduledThreadPool("IPC-InvokerThread", DEFAULT_CORE_POOL_SIZE);
                }
            }
        }
        return executorService;
    }

    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ExecutorService executorService = getExecutorService();
        if (executorService != null) {
            executorService.execute(runnable);
        }
    }
}
