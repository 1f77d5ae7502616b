/*
 * Lazily created singleton owning one single-thread executor. Runnables passed to it run one at a
 * time, in the order given, off the caller's thread; null runnables are ignored.
 */
package com.dianping.horaitv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程
 */
public class SingleBackService {
    private static SingleBackService instance;

    private ExecutorService singleThreadPool;

    /**
     * Synchronized so that concurrent first calls still create only one executor.
     */
    public static synchronized SingleBackService getInstance() {
        if (instance == null) {
            instance = new SingleBackService();
        }
        return instance;
    }

    private SingleBackService() {
        singleThreadPool = Executors.newSingleThreadExecutor();
    }

    public void handleEvent(Runnable runnable) {
        if (runnable != null) {
            singleThreadPool.execute(runnable);
        }
    }
}
