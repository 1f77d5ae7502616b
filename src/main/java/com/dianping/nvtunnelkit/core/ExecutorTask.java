package com.dianping.nvtunnelkit.core;

import android.support.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description: board task executor.
 */
public final class ExecutorTask {

    /**
     * One process-wide instance, so all callers share one pool and one task map.
     */
    private static final ExecutorTask INSTANCE = new ExecutorTask();

    private Scheduler mScheduler;
    private final Map<Runnable, Task> mTasks = new ConcurrentHashMap<>();

    public static ExecutorTask getInstance() {
        return INSTANCE;
    }

    private ExecutorTask() {
        // Eight core and eight max threads with an unbounded queue: at most eight tasks run at
        // once, and the rest wait instead of being rejected.
        ThreadPoolExecutor threadPool = Jarvis.newThreadPoolExecutor(
                "tunnelkit_exec#", 8, 8, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, "tunnelkit_exec#" + counter.getAndIncrement());
                    }
                });
        // Idle core threads exit after 60 seconds, so an idle pool shrinks to no threads.
        threadPool.allowCoreThreadTimeOut(true);
        mScheduler = Schedulers.from(threadPool);
    }

    /**
     * @return the default scheduler
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * schedule a run task, when this return, it not be scheduled finished nor be executed.
     *
     * @param runnable the run code, not allow null
     */
    public void schedule(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        final Task task = new Task();
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    runnable.run();
                    subscriber.onNext("");
                    subscriber.onCompleted();
                } finally {
                    // Removed in finally so that a runnable that throws still clears its entry.
                    ((ConcurrentHashMap<Runnable, Task>) mTasks).remove(runnable, task);
                }
            }
        }).subscribeOn(mScheduler);

        task.observable = observable;
        // Registered before subscribing because the run starts on another thread and may finish
        // first. Its remove must come after this put, or the entry would stay.
        mTasks.put(runnable, task);
        // SafetySubscriber supplies onError, so a throwing runnable is logged instead of raising
        // an error-not-implemented failure.
        task.subscription = observable.subscribe(new SafetySubscriber<Object>());
    }

    /**
     * schedule a run task at a special delay time, it can be cancelled with {@link #unschedule(Runnable)}.
     *
     * @param runnable the run code, not allow null
     * @param delayMillis the delay mills by from current time
     */
    public void schedule(final Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }

        // The timer waits on the same pool. Unsubscribing before it fires means the runnable never
        // runs.
        final Task task = new Task();
        Observable<Long> observable = Observable.timer(delayMillis, TimeUnit.MILLISECONDS, mScheduler)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        try {
                            runnable.run();
                        } finally {
                            ((ConcurrentHashMap<Runnable, Task>) mTasks).remove(runnable, task);
                        }
                    }
                });
        task.observable = observable;
        mTasks.put(runnable, task);
        task.subscription = observable.subscribe(new SafetySubscriber<Long>());
    }

    /**
     * unschedule a pending run task if the task existed, this is async action with {@link #schedule(Runnable)}.
     *
     * @param runnable the run code, not allow null (the same as {@link #schedule(Runnable)})
     */
    public void unschedule(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // Tasks are keyed by the runnable. Scheduling the same runnable twice replaces the earlier
        // entry, so only the latest one can be cancelled.
        Task task = mTasks.remove(runnable);
        if (task == null) {
            return;
        }
        final Subscription subscription = task.subscription;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    static class Task {

        Observable observable;
        Subscription subscription;

    }

}
