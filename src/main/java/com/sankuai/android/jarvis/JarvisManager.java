/*
 * Process-wide factory for executors and threads. Each pool gets a thread factory that names
 * threads after the pool with a counter and, when a priority is given, sets the OS priority inside
 * each thread before its task runs. Overloads fill in defaults and lead to newThreadPoolExecutor
 * or newScheduledThreadPool, both built through factory. The shared and serial pools are made on
 * first request and kept.
 */
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the pools and threads Jarvis hands out. Each pool's threads are named after its business
 * name ("buName-n") and run at the requested priority. Pools are made directly;
 * enable() stays false, so AbstractJarvisThreadPoolExecutor runs its own tasks.
 */
class JarvisManager {
    private static final JarvisManager INSTANCE = new JarvisManager();

    /**
     * Starts as the default config, so obtainExecutor works without init; volatile so a config set
     * by init on one thread is seen by the others.
     */
    private volatile JarvisConfig config = new JarvisDefaultConfig();
    private volatile ExecutorService sharedExecutor;
    private volatile ExecutorService serialExecutor;

    static JarvisManager getInstance() {
        return INSTANCE;
    }

    boolean init() {
        return init(new JarvisDefaultConfig());
    }

    /**
     * Always returns true; replacing the config after obtainExecutor has built the shared pool
     * leaves that pool's size unchanged.
     */
    boolean init(JarvisConfig config) {
        this.config = config;
        return true;
    }

    boolean enable() {
        return false;
    }

    /**
     * Reports the configured maximum, which can differ from the shared pool's real limits if the
     * config changed after the pool was built.
     */
    int getPoolSize() {
        return config.maximumPoolSize();
    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls build
     * one pool. With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize,
     * because extra tasks wait in the queue instead of starting threads up to the maximum.
     */
    synchronized Executor obtainExecutor() {
        if (sharedExecutor == null) {
            sharedExecutor = newThreadPoolExecutor("jarvis-shared", config.corePoolSize(), config.maximumPoolSize(),
                    config.keepAliveTime(), TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), null, null, null);
        }
        return sharedExecutor;
    }

    /**
     * Built once through newSingleThreadExecutor, so its thread is named jarvis-serial-1 and tasks
     * run one at a time in submission order.
     */
    synchronized Executor obtainSerialExecutor() {
        if (serialExecutor == null) {
            serialExecutor = newSingleThreadExecutor("jarvis-serial");
        }
        return serialExecutor;
    }

    Thread newThread(String name, Runnable target) {
        return new Thread(target, name);
    }

    Thread newThread(ThreadGroup group, Runnable target, String name) {
        return new Thread(group, target, name);
    }

    Thread newThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        return new Thread(group, target, name, stackSize);
    }

    ExecutorService newSingleThreadExecutor(String buName) {
        return newSingleThreadExecutor(buName, (JarvisThreadPriority) null);
    }

    ExecutorService newSingleThreadExecutor(String buName, JarvisThreadPriority priority) {
        // Core and max are both 1 with an unbounded queue: one worker runs tasks in order, and
        // none is refused for lack of room.
        return newThreadPoolExecutor(buName, 1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), null, null, priority);
    }

    ExecutorService newSingleThreadExecutor(String buName, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return newThreadPoolExecutor(buName, 1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, null, priority);
    }

    ExecutorService newSingleThreadExecutor(String buName, String threadName, long stackSize) {
        return newSingleThreadExecutor(buName, null, threadName, stackSize);
    }

    /**
     * With no factory given, the fallback gives every thread the same threadName and stackSize. It
     * reaches newThreadPoolExecutor as a caller's factory, so the buName-n renaming is skipped and
     * threadName stays.
     */
    ExecutorService newSingleThreadExecutor(String buName, final ThreadFactory threadFactory, final String threadName, final long stackSize) {
        ThreadFactory factory = threadFactory != null ? threadFactory : new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(null, r, threadName, stackSize);
            }
        };
        return newThreadPoolExecutor(buName, 1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory, null, null);
    }

    ExecutorService newFixedThreadPool(String buName, int nThreads) {
        return newFixedThreadPool(buName, nThreads, (JarvisThreadPriority) null);
    }

    ExecutorService newFixedThreadPool(String buName, int nThreads, JarvisThreadPriority priority) {
        return newFixedThreadPool(buName, nThreads, null, priority);
    }

    ExecutorService newFixedThreadPool(String buName, int nThreads, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        // nThreads is both core and max, so the pool holds that many threads once busy; nThreads
        // below 1 makes ThreadPoolExecutor throw IllegalArgumentException.
        return newThreadPoolExecutor(buName, nThreads, nThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, null, priority);
    }

    ExecutorService newCachedThreadPool(String buName) {
        return newCachedThreadPool(buName, (JarvisThreadPriority) null);
    }

    ExecutorService newCachedThreadPool(String buName, JarvisThreadPriority priority) {
        return newCachedThreadPool(buName, null, priority);
    }

    ExecutorService newCachedThreadPool(String buName, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        // A SynchronousQueue hands each task straight to a thread, so a new thread starts whenever
        // none is idle, and idle threads end after 60 seconds.
        return newThreadPoolExecutor(buName, 0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory, null, priority);
    }

    ScheduledExecutorService newSingleThreadScheduledExecutor(String buName) {
        return newScheduledThreadPool(buName, 1);
    }

    ScheduledExecutorService newSingleThreadScheduledExecutor(String buName, JarvisThreadPriority priority) {
        return newScheduledThreadPool(buName, 1, priority);
    }

    ScheduledExecutorService newSingleThreadScheduledExecutor(String buName, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        return newScheduledThreadPool(buName, 1, threadFactory, priority);
    }

    ScheduledExecutorService newScheduledThreadPool(String buName, int corePoolSize) {
        return newScheduledThreadPool(buName, corePoolSize, (JarvisThreadPriority) null);
    }

    ScheduledExecutorService newScheduledThreadPool(String buName, int corePoolSize, JarvisThreadPriority priority) {
        return newScheduledThreadPool(buName, corePoolSize, null, priority);
    }

    ScheduledExecutorService newScheduledThreadPool(String buName, int corePoolSize, ThreadFactory threadFactory, JarvisThreadPriority priority) {
        // Only the core size and the naming and priority factory are set; everything else stays at
        // the ScheduledThreadPoolExecutor defaults.
        return new ScheduledThreadPoolExecutor(corePoolSize, factory(buName, threadFactory, priority));
    }

    ThreadPoolExecutor newThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                             BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                             RejectedExecutionHandler handler, JarvisThreadPriority priority) {
        // A null handler falls back to AbortPolicy, so a task refused by a saturated or shut-down
        // pool throws RejectedExecutionException to the caller that submitted it.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                factory(buName, threadFactory, priority),
                handler == null ? new ThreadPoolExecutor.AbortPolicy() : handler);
    }

    private static ThreadFactory factory(final String buName, final ThreadFactory threadFactory, final JarvisThreadPriority priority) {
        final ThreadFactory base = threadFactory != null ? threadFactory : Executors.defaultThreadFactory();
        // Each factory has its own counter, so numbering restarts for each pool: a pool named
        // upload names its threads upload-1, upload-2 and so on.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                // The priority is set from inside the new thread as the first step of its run,
                // because setThreadPriority with one argument applies to the calling thread.
                Runnable withPriority = priority == null ? r : new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(priority.osPriority);
                        r.run();
                    }
                };
                Thread t = base.newThread(withPriority);
                // Threads from a caller's own factory keep their names; only threads from the
                // default factory are renamed.
                if (threadFactory == null) {
                    t.setName(buName + "-" + count.incrementAndGet());
                }
                return t;
            }
        };
    }
}
