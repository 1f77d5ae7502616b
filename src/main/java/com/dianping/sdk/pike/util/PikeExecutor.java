/*
 * Lazily creates one process-wide single-thread executor and runs submitted Runnables on it one at
 * a time, in the order they were submitted.
 */
package com.dianping.sdk.pike.util;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class PikeExecutor {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PikeExecutor sInstance;

    private final ExecutorService executor;

    public static PikeExecutor getInstance(){
        if(sInstance == null){
            synchronized (PikeExecutor.class){
                if(sInstance == null){
                    sInstance = new PikeExecutor();
                }
            }
        }
        return sInstance;
    }

    private PikeExecutor(){
        executor = Jarvis.newSingleThreadExecutor("pike-global-thread-jarvis", "pike-global-thread-jarvis", 60L);
    }

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
