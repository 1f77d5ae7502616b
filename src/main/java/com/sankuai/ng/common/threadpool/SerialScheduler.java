package com.sankuai.ng.common.threadpool;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler that runs tasks one after another on a single thread<br/>
 * shared by all instances of this scheduler.
 *
 * @NotThreadSafe
 */
class SerialScheduler extends ScheduledExecutor {

    private static final String SERIAL_THREAD_PREFIX = "NGSerialThread-";
    private static final ThreadFactory threadFactory = new NGThreadFactory(SERIAL_THREAD_PREFIX);
    private final static SingleThreadPool NONE = new SingleThreadPool(null);
    /**
     * Static, so every SerialScheduler shares one pool, and a shutdown through any instance
     * affects all.
     */
    private static volatile AtomicReference<SingleThreadPool> pool;

    static {
        NONE.shutdown();
        pool = new AtomicReference<>(NONE);
    }

    public SerialScheduler() {
        SingleThreadPool singleThreadPool = new SingleThreadPool(threadFactory);
        // Only the first instance after a shutdown installs its pool; later ones discard theirs
        // unused.
        if (!pool.compareAndSet(NONE, singleThreadPool)) {
            singleThreadPool.shutdown();
        }
    }

    /**
     * The queue is per instance while the pool is shared, so one-at-a-time ordering holds only
     * among tasks submitted through the same instance.
     */
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
    private Runnable mActiveTask = null;

    @Override
    public synchronized void execute(final Runnable runnable) {
        // A null runnable throws inside the wrapper; the finally still advances the queue.
        mTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // After the task is run, remove it from the queue and start the next
                    scheduleNext();
                }
            }
        });

        // If there isn't an active runnable right now start it
        if (mActiveTask == null) {
            // If a task is active, its finally will pull this one, so tasks never overlap.
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // When we schedule, we remove the runnable from the queue
        mActiveTask = mTasks.poll();
        if (mActiveTask != null) {
            // Now execute it on the thread pool, when it finishes, it will schedule the next
            createWorker().execute(mActiveTask);
        }
    }

    @Override
    public void shutdown() {
        SingleThreadPool curPool = pool.get();
        if (curPool == NONE) {
            return;
        }
        // The compare-and-set ensures only one caller shuts the shared pool down.
        if (pool.compareAndSet(curPool, NONE)) {
            curPool.shutdown();
        }
    }

    @Override
    public boolean isShutdown() {
        return pool.get() == NONE;
    }

    @Override
    protected NewThreadWorker createWorker() {
        // After shutdown this returns a fresh throwaway worker from NONE.
        return pool.get().getWorker();
    }

    // worker使用了一个默认的线程池，再次封装
    private final static class SingleThreadPool {

        private PoolWorker worker;
        private final ThreadFactory threadFactory;

        SingleThreadPool(ThreadFactory threadFactory) {
            this.threadFactory = threadFactory;
        }

        public synchronized PoolWorker getWorker() {
            if (threadFactory == null) {
                return new PoolWorker(NGThreadFactory.NONE);
            }
            // Created on first use and shared by every instance through the static pool.
            if (worker == null) {
                worker = new PoolWorker(threadFactory);
            }
            return worker;
        }

        public void shutdown() {
            if (worker != null) {
                worker.shutdown();
            }
        }
    }

    private final static class PoolWorker extends NewThreadWorker {
        PoolWorker(ThreadFactory threadFactory) {
            super(threadFactory, true);
        }
    }
}
