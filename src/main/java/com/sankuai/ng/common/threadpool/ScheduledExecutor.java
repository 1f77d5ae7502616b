/*
 * Implements ScheduledExecutorService by handing every task call to whichever worker
 * createWorker() returns, and giving back that worker's future or result. How workers are made or
 * reused is left to the subclass. So are shutdown() and isShutdown(), which this abstract class
 * leaves unimplemented. The remaining lifecycle queries are derived from isShutdown() alone, so
 * termination is reported as soon as shutdown is.
 */
package com.sankuai.ng.common.threadpool;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 调度器的基类: 每个任务交给 createWorker() 给出的 worker; 子类改写自己需要的方法
 */
abstract class ScheduledExecutor implements ScheduledExecutorService {

    /**
     * Called once for each task call below, so two calls share a thread only when the subclass
     * returns the same worker both times.
     */
    protected abstract NewThreadWorker createWorker();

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
    public List<Runnable> shutdownNow() {
        // Delegates to shutdown() and reports no pending tasks, so callers always get an empty
        // list whatever the workers still hold.
        shutdown();
        return Collections.emptyList();
    }

    @Override
    public boolean isTerminated() {
        return isShutdown();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        // Returns at once without waiting; the timeout and unit are ignored and the answer is just
        // isShutdown().
        return isShutdown();
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        // All tasks of one invokeAll go to a single worker, which has one core thread, so they run
        // one after another there.
        return createWorker().invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return createWorker().invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return createWorker().invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return createWorker().invokeAny(tasks, timeout, unit);
    }
}
