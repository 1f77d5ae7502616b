/*
 * Runs the storage's background, IO and main-thread work. Async and interval tasks share one
 * single-thread scheduler and IO tasks use another, so tasks of one kind run one at a time in
 * submission order. Main-thread tasks go through a Handler on the main looper that is created on
 * first use. Delayed IO tasks are tracked by their runnable so removeIOTask can cancel them, while
 * plain IO tasks are not tracked.
 */
package com.meituan.android.cipstorage;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The runtime used when the host gives none: background work on two daemon threads (async and
 * IO), main-thread work on the main looper.
 */
final class DefaultCIPRuntime implements ICIPRuntime {
    private final ScheduledExecutorService async = Executors.newSingleThreadScheduledExecutor(factory("cips-async"));
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(factory("cips-io"));
    /**
     * Maps each delayed IO runnable to its pending future. Posting the same runnable again
     * replaces its entry, so only the latest scheduling can be removed.
     */
    private final Map<Runnable, ScheduledFuture<?>> ioTasks = new ConcurrentHashMap<>();
    private Handler mainHandler;

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                // Daemon threads do not keep the JVM alive on exit.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    private synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void postAsyncTask(Runnable runnable) {
        async.execute(runnable);
    }

    @Override
    public void postIOTask(Runnable runnable) {
        io.execute(runnable);
    }

    @Override
    public void postIntervalTask(Runnable runnable, long interval, boolean repeat) {
        if (repeat) {
            // With an interval of 500, the first run comes 500 ms after posting, and each next run
            // starts 500 ms after the previous one ends.
            async.scheduleWithFixedDelay(runnable, interval, interval, TimeUnit.MILLISECONDS);
        } else {
            async.schedule(runnable, interval, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void postMainTask(Runnable runnable) {
        main().post(runnable);
    }

    @Override
    public void postMainTaskDelay(Runnable runnable, long delay) {
        main().postDelayed(runnable, delay);
    }

    @Override
    public void postIOTaskDelay(final Runnable runnable, long delay) {
        synchronized (ioTasks) {
            ioTasks.put(runnable, io.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (ioTasks) {
                        // The entry is dropped before running, so a removeIOTask during or after
                        // the run finds nothing to cancel.
                        ioTasks.remove(runnable);
                    }
                    runnable.run();
                }
            }, delay, TimeUnit.MILLISECONDS));
        }
    }

    @Override
    public void removeMainTask(Runnable runnable) {
        main().removeCallbacks(runnable);
    }

    @Override
    public void removeIOTask(Runnable runnable) {
        ScheduledFuture<?> future = ioTasks.remove(runnable);
        if (future != null) {
            // Passing false lets a run that has already started finish.
            future.cancel(false);
        }
    }
}
