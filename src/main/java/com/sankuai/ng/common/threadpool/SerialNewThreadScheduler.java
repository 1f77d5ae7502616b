package com.sankuai.ng.common.threadpool;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler that runs tasks one after another on a single thread<br/>
 * owned by this scheduler instance.
 *
 */
public class SerialNewThreadScheduler extends ScheduledExecutor {

    private static final String SERIAL_THREAD_PREFIX = "NGSerialNewThread-";
    private static final ThreadFactory threadFactory = new NGThreadFactory(SERIAL_THREAD_PREFIX);
    private final static SingleThreadPool NONE = new SingleThreadPool(null);
    /**
     * Per-instance, unlike SerialScheduler, so shutting down one instance leaves others running.
     */
    private AtomicReference<SingleThreadPool> pool;

    static {
        NONE.shutdown();
    }

    public SerialNewThreadScheduler() {
        pool = new AtomicReference<>(NONE);
        // Replacing NONE right away makes isShutdown false from construction on.
        pool.set(new SingleThreadPool(threadFactory));
    }

    /**
     * mTasks and mActiveTask are only touched under this instance's monitor.
     */
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
    private Runnable mActiveTask = null;

    @Override
    public synchronized void execute(final Runnable runnable) {
        // ArrayDeque rejects null, but the wrapper is never null. A null runnable throws inside it
        // and the finally still advances the queue.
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
            // If a task is active, its finally will pull this one, so only one task runs at a
            // time.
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

        /**
         * The worker is created on first use and reused for every later task.
         */
        public PoolWorker getWorker() {
            if (threadFactory == null) {
                return new PoolWorker(NGThreadFactory.NONE);
            }
            if (worker == null) {
                worker = new PoolWorker(threadFactory);
            }
            return worker;
        }

        public void shutdown() {
            // A pool never used has no worker, so shutdown does nothing.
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
