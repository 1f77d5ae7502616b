/*
 * Runs IO-bound work on an elastic set of workers held in a static pool reference, installed and
 * reset with the same NONE-sentinel compare-and-set scheme as the computation scheduler. One-shot
 * tasks are wrapped in ScheduledRunnable or ScheduledCallback. When the task ends, the wrapper
 * stamps its worker with an expiry 60 seconds ahead and appends it to the expiring queue.
 * getWorker reuses a worker from that queue first; failing that, at the cap it shares an existing
 * worker, and otherwise it creates one. A low-priority evictor thread runs every 60 seconds and
 * shuts down workers whose expiry has passed.
 */
package com.sankuai.ng.common.threadpool;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler for IO bound work. Uses an elastic pool of threads where the pool size grows and shrinks by demand.
 * <p>
 * Threads will be evicted after a period of idleness (default 60 seconds)
 *
 * @NotThreadSafe
 */
class IOScheduler extends ScheduledExecutor {

    private static final String IO_THREAD_PREFIX = "NGIOThread-";
    /**
     * Cap on the workers tracked in allWorkers: with 4 processors, 4 * 2 + 1 = 9.
     */
    private final static int MAX_THREADS = Runtime.getRuntime().availableProcessors()*2 + 1; // IO线程数量与CPU核心数相关
    private static final ThreadFactory threadFactory = new NGThreadFactory(IO_THREAD_PREFIX);
    /**
     * Sentinel built with a null factory and shut down at class load, which also cancels the
     * evictor its constructor started. Its getWorker returns untracked workers.
     */
    private final static CachedThreadPool NONE = new CachedThreadPool(null);
    private static volatile AtomicReference<CachedThreadPool> pool;

    static {// 初始化线程池
        NONE.shutdown();
        pool = new AtomicReference<>(NONE);
    }

    // 一个IOScheduler只有一个CacheThreadPool（可动态调节线程数量的线程池）与其关联
    public IOScheduler() {// 初始化ThreadFactory并更新线程池
        CachedThreadPool cachedThreadPool = new CachedThreadPool(threadFactory);
        // Only the constructor that finds NONE installs its pool. A losing pool is shut down,
        // which stops its evictor thread as well as its workers.
        if(!pool.compareAndSet(NONE,cachedThreadPool)){
            cachedThreadPool.shutdown();
        }
    }

    @Override
    public void execute(Runnable command) {
        NewThreadWorker worker = createWorker();
        // The chosen worker is passed into the wrapper so that this same worker is released back
        // to the pool once the task finishes.
        worker.execute(new ScheduledRunnable(worker,command));
    }

    @Override
    public Future<?> submit(Runnable task) {
        NewThreadWorker worker = createWorker();
        return worker.submit(new ScheduledRunnable(worker,task));
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        NewThreadWorker worker = createWorker();
        // ScheduledCallback is a raw Callable, so the Future's type parameter comes from an
        // unchecked conversion.
        return worker.submit(new ScheduledCallback(worker,task));
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        NewThreadWorker worker = createWorker();
        return worker.submit(new ScheduledRunnable(worker,task),result);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        NewThreadWorker worker = createWorker();
        return worker.schedule(new ScheduledRunnable(worker,command),delay,unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        NewThreadWorker worker = createWorker();
        return worker.schedule(new ScheduledCallback(worker,callable),delay,unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Periodic tasks are passed to the worker unwrapped, so their runs trigger no release and
        // do not put the worker on the expiring queue.
        return createWorker().scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return createWorker().scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    @Override
    public void shutdown() {
        CachedThreadPool curPool = pool.get();
        if(curPool == NONE){
            return;
        }
        // Only the caller whose swap succeeds shuts the old pool down.
        if(pool.compareAndSet(curPool,NONE)){
            curPool.shutdown();
        }
    }

    @Override
    public boolean isShutdown() {
        return pool.get() == NONE;
    }

    @Override
    protected NewThreadWorker createWorker() {
        // After shutdown this reaches NONE, which hands out a new untracked worker on each call.
        return pool.get().getWorker();
    }


    private final static class CachedThreadPool {

        /**
         * 60 seconds in nanoseconds. It serves both as the idle lifetime added on release and as
         * the evictor's period.
         */
        private final long keepAliveTime = TimeUnit.SECONDS.toNanos(60);// 存活时间
        /**
         * Entries are appended with now plus the same keepAliveTime, so they stay ordered by
         * expiry. The same worker may appear more than once.
         */
        private final ConcurrentLinkedQueue<PoolWorker> expiringWorkerQueue;// 存活状态的线程队列
        /**
         * Every worker this pool has created and not yet evicted. Its size is checked against
         * MAX_THREADS.
         */
        private final ConcurrentLinkedQueue<PoolWorker> allWorkers;// 所有线程列表
        private final ThreadFactory threadFactory;// 线程工厂
        private final ScheduledExecutorService evictorService;// 清理线程池
        private final Future<?> evictorTask;// 清理线程池执行的任务
        
        CachedThreadPool(ThreadFactory threadFactory) {
            expiringWorkerQueue = new ConcurrentLinkedQueue<>();
            allWorkers = new ConcurrentLinkedQueue<>();
            this.threadFactory = threadFactory;
            // 在CachedThreadPool初始化时（创建IOScheduler时）一同开启一个清理任务，并在清理任务执行完毕后，实现间隔clearInterval再次进行清理
            ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1, new NGThreadFactory("NGEvictorThread-",Thread.MIN_PRIORITY));
            Runnable command = new Runnable() {
                @Override
                public void run() {
                    evictExpiredWorkers();
                }
            };
            // The first eviction runs 60 s after construction, and each later one runs 60 s after
            // the previous run ends. Nanoseconds match the System.nanoTime values stored as
            // expiry.
            ScheduledFuture<?> future = scheduledExecutorService.scheduleWithFixedDelay(command, keepAliveTime, keepAliveTime, TimeUnit.NANOSECONDS);
            this.evictorService = scheduledExecutorService;
            this.evictorTask = future;
        }

        private void evictExpiredWorkers() {// 目的：删除过期的线程
            if (!expiringWorkerQueue.isEmpty()) {
                long currentTime = System.nanoTime();
                Iterator<PoolWorker> iterator = expiringWorkerQueue.iterator();
                while (iterator.hasNext()) {
                    PoolWorker worker = iterator.next();
                    // Example: a worker released at time t expires at t + 60 s. A scan at t + 61 s
                    // evicts it, while a scan at t + 59 s stops here.
                    if (worker.getExpirationTime() <= currentTime) {
                        iterator.remove();
                        // Removing it from both collections before shutdown means getWorker can no
                        // longer return it from either one.
                        allWorkers.remove(worker);
                        worker.shutdown();
                    } else {
                        // Queue is ordered with the worker that will expire first in the beginning, so when we find
                        // a worker that is not ready for expiration, we can stop scanning
                        break;
                    }
                }
            }
        }

        public PoolWorker getWorker(){
            // A null factory occurs only in NONE, whose workers are neither tracked nor reused.
            if(threadFactory == null){
                return new PoolWorker(this, NGThreadFactory.NONE);
            }
            // if there is one available worker in the expiring worker queue, return it
            while (!expiringWorkerQueue.isEmpty()) {
                // poll can return null if another thread emptied the queue after the isEmpty
                // check. Shut-down entries, such as evicted workers or stale duplicates, are
                // dropped and the loop tries the next one.
                PoolWorker threadInstance = expiringWorkerQueue.poll();
                if (threadInstance != null && !threadInstance.isShutdown()) {
                    return threadInstance;
                }
            }
            // if total workers count reaches the maximum, re-use an existing one
            while(allWorkers.size() >= MAX_THREADS){
                PoolWorker threadInstance = allWorkers.peek();
                if(threadInstance != null){
                    return threadInstance;
                }
            }
            // create a new worker if required and keep track of it
            PoolWorker threadInstance = new PoolWorker(this, threadFactory);
            allWorkers.add(threadInstance);
            return threadInstance;
        }

        public void release(PoolWorker poolWorker){
            if(poolWorker != null){
                // Each release pushes the expiry 60 s past the current time, so the worker stays
                // alive as long as it keeps getting work.
                poolWorker.setExpirationTime(System.nanoTime() + this.keepAliveTime);
                // updating the expiring worker queue but duplicate threads are fine since these are checked when
                // polling for a thread instance
                expiringWorkerQueue.offer(poolWorker);
            }
        }

        public void shutdown(){
            if(evictorTask != null){
                // The evictor is cancelled and its thread stopped before the workers are closed,
                // so no eviction pass runs while they are being shut down.
                evictorTask.cancel(true);
            }
            if(evictorService != null){
                evictorService.shutdownNow();
            }
            for (PoolWorker worker : allWorkers) {
                worker.shutdown();
            }
        }
    }


    private final static class PoolWorker extends NewThreadWorker {

        /**
         * Back reference used by release. Workers from NONE point at NONE itself, so their
         * releases go to NONE's queues.
         */
        private CachedThreadPool pool;
        private long expirationTime;

        PoolWorker(CachedThreadPool pool, ThreadFactory threadFactory) {
            super(threadFactory, true);
            this.pool = pool;
            // Zero until the first release sets a real expiry.
            this.expirationTime = 0L;
        }

        public long getExpirationTime() {
            return expirationTime;
        }

        public void setExpirationTime(long expirationTime) {
            this.expirationTime = expirationTime;
        }

        public void release(){
            if(pool != null){
                pool.release(this);
            }
        }
    }


    private final static class ScheduledRunnable implements Runnable {


        private PoolWorker worker;
        private Runnable runnable;

        public ScheduledRunnable(NewThreadWorker newThreadWorker, Runnable runnable) {
            // The cast holds because createWorker here returns a PoolWorker from
            // CachedThreadPool.getWorker.
            this.worker = (PoolWorker)newThreadWorker;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (runnable != null) {
                    runnable.run();
                }
            } finally {
                if (worker != null) {
                    worker.release();
                }
            }
        }
    }


    private final static class ScheduledCallback implements Callable {

        private PoolWorker worker;
        private Callable callback;

        public ScheduledCallback(NewThreadWorker newThreadWorker, Callable callback) {
            this.worker = (PoolWorker)newThreadWorker;
            this.callback = callback;
        }

        @Override
        public Object call() throws Exception {
            try {
                // A null callback yields a null result, but the worker is still released.
                if(callback == null){
                    return null;
                }
                return callback.call();
            } finally {
                if(worker != null){
                    worker.release();
                }
            }
        }
    }
}
