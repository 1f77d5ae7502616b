/*
 * Static entry point to the Jarvis thread library: each method forwards to the JarvisManager
 * singleton, which it fetches on every call, so callers never hold the manager themselves. The
 * executor factories mirror the java.util.concurrent.Executors names, but each takes a buName as
 * its first argument. Overloads that omit a thread factory, rejection handler or priority either
 * forward fewer arguments or pass null in that slot, which leaves the choice to JarvisManager.
 */
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Jarvis {
    /**
     * Private so the class is used only through its static methods.
     */
    private Jarvis() {
    }

    /**
     * Deprecated no-argument form; the overload below takes a JarvisConfig that supplies the
     * settings.
     */
    @Deprecated
    public static boolean init() {
        return JarvisManager.getInstance().init();
    }

    /**
     * Returns the manager's boolean result unchanged.
     */
    public static boolean init(JarvisConfig config) {
        return JarvisManager.getInstance().init(config);
    }

    public static int getPoolSize() {
        return JarvisManager.getInstance().getPoolSize();
    }

    /**
     * Both obtain methods return the manager's executor typed only as Executor, so callers see no
     * shutdown or lifecycle methods.
     */
    public static Executor obtainExecutor() {
        return JarvisManager.getInstance().obtainExecutor();
    }

    public static Executor obtainSerialExecutor() {
        return JarvisManager.getInstance().obtainSerialExecutor();
    }

    /**
     * The first overload takes the name before the target; the other two follow Thread's (group,
     * target, name[, stackSize]) constructor order.
     */
    public static Thread newThread(String name, Runnable target) {
        return JarvisManager.getInstance().newThread(name, target);
    }

    public static Thread newThread(ThreadGroup group, Runnable target, String name) {
        return JarvisManager.getInstance().newThread(group, target, name);
    }

    public static Thread newThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        return JarvisManager.getInstance().newThread(group, target, name, stackSize);
    }

    /**
     * The buName-only form forwards a single argument, so the remaining choices are the manager's.
     */
    public static ExecutorService newSingleThreadExecutor(String buName) {
        return JarvisManager.getInstance().newSingleThreadExecutor(buName);
    }

    /**
     * Priority overloads pass the JarvisThreadPriority straight through, without a factory.
     */
    public static ExecutorService newSingleThreadExecutor(String buName, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newSingleThreadExecutor(buName, priority);
    }

    /**
     * Each ThreadFactory-only overload of the single, fixed, cached and scheduled factories
     * forwards an explicit null priority.
     */
    public static ExecutorService newSingleThreadExecutor(String buName, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newSingleThreadExecutor(buName, threadFactory, null);
    }

    /**
     * A thread name and stack size can be given here instead of, or alongside, a factory.
     */
    public static ExecutorService newSingleThreadExecutor(String buName, String threadName, long stackSize) {
        return JarvisManager.getInstance().newSingleThreadExecutor(buName, threadName, stackSize);
    }

    public static ExecutorService newSingleThreadExecutor(String buName, ThreadFactory threadFactory, String threadName, long stackSize) {
        return JarvisManager.getInstance().newSingleThreadExecutor(buName, threadFactory, threadName, stackSize);
    }

    /**
     * nThreads is passed on as given; any range check is left to the manager.
     */
    public static ExecutorService newFixedThreadPool(String buName, int nThreads) {
        return JarvisManager.getInstance().newFixedThreadPool(buName, nThreads);
    }

    public static ExecutorService newFixedThreadPool(String buName, int nThreads, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newFixedThreadPool(buName, nThreads, priority);
    }

    public static ExecutorService newFixedThreadPool(String buName, int nThreads, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newFixedThreadPool(buName, nThreads, threadFactory, null);
    }

    /**
     * Cached pools take no size argument here.
     */
    public static ExecutorService newCachedThreadPool(String buName) {
        return JarvisManager.getInstance().newCachedThreadPool(buName);
    }

    public static ExecutorService newCachedThreadPool(String buName, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newCachedThreadPool(buName, priority);
    }

    public static ExecutorService newCachedThreadPool(String buName, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newCachedThreadPool(buName, threadFactory, null);
    }

    /**
     * The scheduled forms return ScheduledExecutorService, which offers delayed and periodic
     * tasks.
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String buName) {
        return JarvisManager.getInstance().newSingleThreadScheduledExecutor(buName);
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String buName, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newSingleThreadScheduledExecutor(buName, priority);
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String buName, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newSingleThreadScheduledExecutor(buName, threadFactory, null);
    }

    public static ScheduledExecutorService newScheduledThreadPool(String buName, int corePoolSize) {
        return JarvisManager.getInstance().newScheduledThreadPool(buName, corePoolSize);
    }

    public static ScheduledExecutorService newScheduledThreadPool(String buName, int corePoolSize, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newScheduledThreadPool(buName, corePoolSize, priority);
    }

    public static ScheduledExecutorService newScheduledThreadPool(String buName, int corePoolSize, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newScheduledThreadPool(buName, corePoolSize, threadFactory, null);
    }

    /**
     * This form forwards null for factory, handler and priority, so every newThreadPoolExecutor
     * overload reaches the same nine-argument manager method.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return JarvisManager.getInstance().newThreadPoolExecutor(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, null, null, null);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newThreadPoolExecutor(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, null, null, priority);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        return JarvisManager.getInstance().newThreadPoolExecutor(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, null, null);
    }

    /**
     * Factory and handler are given; priority is null.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        return JarvisManager.getInstance().newThreadPoolExecutor(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler, null);
    }

    /**
     * The full form; AbstractJarvisThreadPoolExecutor calls it with its own arguments, where the
     * handler and priority may be null.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, JarvisThreadPriority priority) {
        return JarvisManager.getInstance().newThreadPoolExecutor(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler, priority);
    }
}
