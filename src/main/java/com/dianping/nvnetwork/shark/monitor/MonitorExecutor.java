/*
 * Lazily created process-wide holder of one low-priority single-thread scheduled executor, so the
 * monitor's immediate, delayed and repeating tasks all run one after another on the same thread.
 * instance() uses double-checked locking on a volatile field, so only one executor is made.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.jarvis.JarvisThreadPriority;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class MonitorExecutor {

    /**
     * volatile so a thread that sees a non-null reference also sees a fully built instance.
     */
    private static volatile MonitorExecutor mInstance;

    private ScheduledExecutorService executorService;

    private MonitorExecutor() {
        executorService = Jarvis.newSingleThreadScheduledExecutor("dianping_nvnetwork_shark_net_quality_monitor", JarvisThreadPriority.PRIORITY_LOW);
    }

    public static MonitorExecutor instance() {
        if (mInstance == null) {
            synchronized (MonitorExecutor.class) {
                if (mInstance == null) {
                    mInstance = new MonitorExecutor();
                }
            }
        }

        return mInstance;
    }

    public ScheduledFuture schedule(Runnable runnable , long interval, TimeUnit unit){
        return executorService.schedule(runnable,interval,unit);
    }

    public void exec(Runnable runnable){
        executorService.execute(runnable);
    }


    /**
     * Each run starts interval after the previous one ends, so a slow run delays later runs
     * instead of overlapping them.
     */
    public ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long initDelay,long interval, TimeUnit unit) {
        return executorService.scheduleWithFixedDelay(runnable,initDelay,interval,unit);
    }
}
