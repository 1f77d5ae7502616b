/*
 * Runs repeating tasks on one scheduled background thread, scheduling each task again after a run
 * for as long as it returns true. The map holds each task's pending future. Scheduling and removal
 * both lock the map, so a task removed while it runs is not scheduled again.
 */
package com.meituan.snare;

import com.meituan.android.common.metricx.helpers.ScheduleRunnableDelegate;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class LoopTaskManager {

    private static final String NAME_SNARE_LOOP_TASk = "snare_loop_task";
    private static final LoopTaskManager instance = new LoopTaskManager();
    private final ScheduledExecutorService executorService;
    /**
     * A task can be scheduled again only while its key is present here.
     */
    private final ConcurrentHashMap<LoopTask, ScheduledFuture<?>> map;

    private LoopTaskManager() {
        executorService = Jarvis.newSingleThreadScheduledExecutor(NAME_SNARE_LOOP_TASk);
        map = new ConcurrentHashMap<>(16);
    }

    public static LoopTaskManager getInstance() {
        return instance;
    }

    /**
     * The first run starts immediately. The interval, in milliseconds, is a delay counted from the
     * end of each run, not a fixed rate.
     */
    void addTask(final long interval, final LoopTask task) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                boolean next = task.run();
                if (next) {
                    synchronized (map) {
                        // Checked under the lock so that a removeTask made during run stops
                        // further scheduling.
                        if (map.containsKey(task)) {
                            ScheduledFuture future = executorService.schedule(new ScheduleRunnableDelegate(this), interval, TimeUnit.MILLISECONDS);
                            map.put(task, future);
                        }
                    }
                } else {
                    // Returning false ends the loop by removing the task.
                    removeTask(task);
                }
            }
        };
        synchronized (map) {
            ScheduledFuture future = executorService.schedule(new ScheduleRunnableDelegate(wrapper), 0, TimeUnit.MILLISECONDS);
            map.put(task, future);
        }
    }

    void removeTask(LoopTask task) {
        synchronized (map) {
            ScheduledFuture future = map.get(task);
            if (future != null) {
                // cancel(true) may interrupt a run in progress. The entry is removed either way,
                // which also stops any further scheduling.
                future.cancel(true);
            }
            map.remove(task);
        }
    }


    interface LoopTask {
        boolean run();
    }

}
