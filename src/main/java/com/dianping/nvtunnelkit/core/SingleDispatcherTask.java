/*
 * Serializes tasks onto one lazily started worker thread fed by a blocking queue, or runs them
 * inline on the caller when built without a work thread; quit stops accepting tasks and interrupts
 * the worker.
 */
package com.dianping.nvtunnelkit.core;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleDispatcherTask implements Runnable {

    private final boolean mUseWorkThread;
    private final AtomicBoolean mThreadStarted;
    private final AtomicBoolean mThreadQuit;
    private final BlockingQueue<Runnable> mTasks;
    private final Thread mThread;

    public SingleDispatcherTask() {
        this(true, "single-dispatcher-task");
    }

    public SingleDispatcherTask(boolean useWorkThread, String taskName) {
        mUseWorkThread = useWorkThread;
        mThreadStarted = new AtomicBoolean(false);
        mThreadQuit = new AtomicBoolean(false);
        mTasks = mUseWorkThread ? new LinkedBlockingQueue<Runnable>() : null;
        mThread = mUseWorkThread ? Jarvis.newThread(taskName, this) : null;
    }

    public void execute(Runnable task) {
        if (mThreadQuit.get()) {
            return;
        }
        if (!mUseWorkThread) {
            // Without a work thread the task runs synchronously on the calling thread.
            task.run();
            return;
        }
        mTasks.add(task);
        // The compareAndSet makes sure the thread is started only once, even when several callers
        // race on the first execute.
        if (!mThreadStarted.get() && mThreadStarted.compareAndSet(false, true)) {
            mThread.start();
        }
    }

    @Override
    public void run() {
        // Runs tasks one at a time in submission order. A task that throws a runtime exception is
        // logged and the loop goes on with the next task.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                mTasks.take().run();
            } catch (InterruptedException e) {
                // An interrupt, from quit or elsewhere, ends the loop, and tasks still in the
                // queue are never run.
                e.printStackTrace();
                break;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void quit() {
        // Only the first quit takes effect; after it, execute returns without queuing anything.
        if (mThreadQuit.get() || !mThreadQuit.compareAndSet(false, true)) {
            return;
        }
        if (mUseWorkThread && mThread != null) {
            mThread.interrupt();
        }
    }

}
