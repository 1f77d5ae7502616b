/*
 * A ThreadPoolExecutor that hands its work to a Jarvis-built executor when JarvisManager reports
 * Jarvis enabled, and otherwise behaves as a plain ThreadPoolExecutor. Each constructor runs the
 * superclass with the caller's settings and then initJarvis. If Jarvis is enabled, initJarvis
 * shrinks this pool to one timing-out thread and creates the internal executor from the same
 * settings. From then on execute, shutdown, shutdownNow, getPoolSize and getActiveCount go to the
 * internal executor, and execute wraps each task so that this class's beforeExecute and
 * afterExecute still run.
 */
package com.sankuai.android.jarvis;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractJarvisThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Null when Jarvis was disabled at construction; it is assigned only from the constructors and
     * then checked by every delegating override.
     */
    private ThreadPoolExecutor internalExecutorService;

    public AbstractJarvisThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        initJarvis(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, null, null, null);
    }

    public AbstractJarvisThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        initJarvis(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, null, null);
    }

    public AbstractJarvisThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        initJarvis(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, null, handler, null);
    }

    public AbstractJarvisThreadPoolExecutor(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, JarvisThreadPriority priority) {
        // A null handler becomes AbortPolicy for this pool only; initJarvis still receives the
        // original handler, which may be null.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler == null ? new ThreadPoolExecutor.AbortPolicy() : handler);
        initJarvis(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler, priority);
    }

    private void initJarvis(String buName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, JarvisThreadPriority priority) {
        if (JarvisManager.getInstance().enable()) {
            // Order matters: core is lowered before maximum because setMaximumPoolSize rejects a
            // value below the current core size. Keep-alive is also made positive before
            // allowCoreThreadTimeOut(true), which rejects a zero keep-alive.
            setCorePoolSize(1);
            setMaximumPoolSize(1);
            setKeepAliveTime(100, TimeUnit.MILLISECONDS);
            allowCoreThreadTimeOut(true);

            // The caller's original sizes, queue, factory, handler and priority go to the internal
            // executor.
            internalExecutorService = Jarvis.newThreadPoolExecutor(buName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler, priority);
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        if (internalExecutorService != null) {
            // Returns the internal executor's pending tasks; this pool is stopped as well, but its
            // own list is dropped.
            List<Runnable> pending = internalExecutorService.shutdownNow();
            super.shutdownNow();
            return pending;
        }
        return super.shutdownNow();
    }

    @Override
    public void shutdown() {
        if (internalExecutorService != null) {
            internalExecutorService.shutdown();
        }
        super.shutdown();
    }

    @Override
    public void execute(final Runnable command) {
        if (internalExecutorService == null) {
            super.execute(command);
            return;
        }
        // The wrapper mirrors ThreadPoolExecutor's worker loop: RuntimeException and Error
        // propagate unchanged, any other Throwable is wrapped in Error, and afterExecute receives
        // whatever was thrown, or null on success.
        internalExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Throwable thrown = null;
                // This call sits outside the try, so if beforeExecute throws, both the command and
                // afterExecute are skipped.
                beforeExecute(Thread.currentThread(), command);
                try {
                    command.run();
                } catch (RuntimeException x) {
                    thrown = x;
                    throw x;
                } catch (Error x) {
                    thrown = x;
                    throw x;
                } catch (Throwable x) {
                    thrown = x;
                    throw new Error(x);
                } finally {
                    afterExecute(command, thrown);
                }
            }
        });
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return super.newTaskFor(callable);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return super.newTaskFor(runnable, value);
    }

    /**
     * Because execute calls this hook and afterExecute itself, subclass overrides run for tasks on
     * either pool.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    @Override
    public int getPoolSize() {
        // When delegating, this pool's own thread never receives tasks through execute, so the
        // counts come from the internal executor.
        if (internalExecutorService != null) {
            return internalExecutorService.getPoolSize();
        }
        return super.getPoolSize();
    }

    @Override
    public int getActiveCount() {
        if (internalExecutorService != null) {
            return internalExecutorService.getActiveCount();
        }
        return super.getActiveCount();
    }
}
