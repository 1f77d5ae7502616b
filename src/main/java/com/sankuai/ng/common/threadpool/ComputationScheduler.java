/*
 * Spreads tasks across a fixed set of workers, one per available processor, held in a static pool
 * reference that all instances share. The reference starts at the shut-down NONE sentinel. The
 * first constructor to find NONE installs a live pool, and later constructors throw theirs away.
 * shutdown swaps the reference back to NONE, so the next constructor installs a fresh pool for
 * every instance. Each executor method only forwards to the worker chosen by createWorker.
 */
package com.sankuai.ng.common.threadpool;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler for computational work such as event-loops, callback execution, etc, i.e. work not blocking IO. Use a
 * fixed pool and number of threads = to number of {@link Runtime#availableProcessors}.
 *
 * @NotThreadSafe
 */
class ComputationScheduler extends ScheduledExecutor {

    private static final String COMPUTATION_THREAD_PREFIX = "NGComputationThread-";
    private final static int MAX_THREADS = Runtime.getRuntime().availableProcessors();
    private static final ThreadFactory threadFactory = new NGThreadFactory(COMPUTATION_THREAD_PREFIX,Thread.MAX_PRIORITY);
    /**
     * Sentinel with zero workers, shut down in the static block. The pool reference equals this
     * object whenever no live pool exists, and isShutdown checks that by identity.
     */
    private final static FixedCoreThreadPool NONE = new FixedCoreThreadPool(null, 0);
    private static volatile AtomicReference<FixedCoreThreadPool> pool;

    static {// 初始化线程池
        NONE.shutdown();
        pool = new AtomicReference<>(NONE);
    }

    // 一个ComputationScheduler只有一个FixedCoreThreadPool（固定核心数的线程池）与其关联
    public ComputationScheduler() {// 初始化ThreadFactory并更新线程池
        FixedCoreThreadPool fixedCoreThreadPool = new FixedCoreThreadPool(threadFactory, MAX_THREADS);
        // compareAndSet succeeds only while the reference is still NONE, so only one live pool
        // exists at a time. A constructor that loses shuts down the workers it has just created.
        if(!pool.compareAndSet(NONE,fixedCoreThreadPool)){
            fixedCoreThreadPool.shutdown();
        }
    }

    @Override
    public void execute(Runnable command) {
        createWorker().execute(command);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return createWorker().submit(task);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return createWorker().submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return createWorker().submit(task, result);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return createWorker().schedule(command, delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return createWorker().schedule(callable, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return createWorker().scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return createWorker().scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    @Override
    public void shutdown() {
        FixedCoreThreadPool curPool = pool.get();
        // Nothing is live, so there is nothing to close.
        if(curPool == NONE){
            return;
        }
        // Only the caller whose swap succeeds closes the old pool's workers, so two concurrent
        // shutdowns do not both close the same pool.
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
        // After shutdown this reaches NONE, whose getWorker builds a fresh, unpooled worker from
        // NGThreadFactory.NONE.
        return pool.get().getWorker();
    }


    private final static class FixedCoreThreadPool {

        private final int cores;
        private final PoolWorker[] poolWorkers;
        /**
         * Round-robin counter shared by every caller of getWorker.
         */
        long index;

        // 初始化时就创建好N个核心线程【缺点：线程利用率比较低，耗费资源比较大】
        FixedCoreThreadPool(ThreadFactory threadFactory, int maxThreads) {
            cores = maxThreads;
            poolWorkers = new PoolWorker[maxThreads];
            for (int i = 0; i < cores; i++) {
                poolWorkers[i] = new PoolWorker(threadFactory);
            }
        }

        // 获取工作线程
        public PoolWorker getWorker(){
            // cores is zero only for NONE. Otherwise workers are picked in turn: with 4 cores,
            // index values 0, 1, 2, 3, 4 select workers 0, 1, 2, 3, 0.
            return (cores == 0)?new PoolWorker(NGThreadFactory.NONE):poolWorkers[(int) (index++ % cores)];
        }

        // 关闭线程池
        public void shutdown(){
            // Workers are all created in the constructor, so this closes every one of them.
            for (int i = 0; i < cores; i++) {
                poolWorkers[i].shutdown();
            }
        }
    }


    private final static class PoolWorker extends NewThreadWorker {

        PoolWorker(ThreadFactory threadFactory) {
            super(threadFactory, true);
        }
    }
}
