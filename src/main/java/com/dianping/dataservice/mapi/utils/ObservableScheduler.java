/*
 * Adapts an Android Handler into an RxJava 1 Scheduler whose workers post every action to that
 * handler's thread, tagged with a Request so request logs can show when a task was queued and when
 * it ran. createWorker returns a HandlerWorker; its schedule wraps the action as a
 * ScheduledAction, posts it as a Message carrying the worker as a token, and returns it as the
 * Subscription. Unsubscribing a worker drops all of its pending messages, while unsubscribing one
 * action removes only that runnable. Errors thrown by an action go to RxJava's error handler and
 * the thread's uncaught-exception handler instead of propagating.
 */
package com.dianping.dataservice.mapi.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.nvnetwork.Request;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.Subscription;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action0;
import rx.plugins.RxJavaPlugins;
import rx.subscriptions.Subscriptions;

/**
 * Andoid-Schedulers: android.os.Handler  Scheduler if for Android's UI thread or any {@link android.os.Looper} thread.
 */
public class ObservableScheduler extends Scheduler {

    /**
     * Shared by all scheduler instances, so ids increase across the whole process and let the
     * schedule and run log lines be matched.
     */
    private static final AtomicLong actionId = new AtomicLong(0);

    private final Handler handler;
    private final Request request;

    public ObservableScheduler(Handler handler, Request request) {
        this.handler = handler;
        this.request = request;
    }

    //创建
    @Override
    public Worker createWorker() {
        // Each worker posts to the same handler; no thread is created.
        return new HandlerWorker(handler, request);
    }

    static class HandlerWorker extends Worker {

        private final Handler handler;
        private final RxAndroidSchedulersHook hook;
        private final Request req;

        private volatile boolean unsubscribed;

        HandlerWorker(Handler handler, Request request) {
            this.handler = handler;
            // The hook is captured once per worker, and each action passes through its onSchedule
            // before it is wrapped.
            this.hook = RxAndroidPlugins.getInstance().getSchedulersHook();
            this.req = request;
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // Removes every queued message whose obj is this worker, which is why schedule sets
            // message.obj to this.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime,
                TimeUnit unit) {
            // Start time for the log line, which reports how long the scheduling step itself took.
            long start = SystemClock.elapsedRealtimeNanos();

            if (unsubscribed) {
                return Subscriptions.unsubscribed();
            }

            action = hook.onSchedule(action);

            // Captures the creation time and the calling thread's name so that run can log how
            // long the task waited and which thread handed it off.
            ScheduledAction scheduledAction = new ScheduledAction(action, handler, SystemClock.elapsedRealtimeNanos(), Thread.currentThread().getName(), req, actionId.getAndIncrement());
            Message message = Message.obtain(handler, scheduledAction);
            message.obj = this; // Used as token for unsubscription operation.

            if (MapiConfig.get().isDisplayRequestLogs()) {
                LogUtils.logRequestStep("开始调度任务(" + scheduledAction.id + ")", req, SystemClock.elapsedRealtimeNanos() - start);
            }

            // The delay is converted to milliseconds, so 2 SECONDS becomes 2000; zero queues the
            // task for the handler's next turn.
            handler.sendMessageDelayed(message, unit.toMillis(delayTime));

            // Covers an unsubscribe that ran between the first check and the post: its
            // removeCallbacksAndMessages may have run before this message was queued.
            if (unsubscribed) {
                handler.removeCallbacks(scheduledAction);
                return Subscriptions.unsubscribed();
            }

            // The returned ScheduledAction can cancel just this task.
            return scheduledAction;
        }

        @Override
        public Subscription schedule(final Action0 action) {
            // Immediate scheduling is the delayed form with zero milliseconds.
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }
    }

    static final class ScheduledAction implements Runnable, Subscription {

        private final Action0 action;
        private final Handler handler;
        private final String scheduleThread;
        private final long scheduledTime;
        private final Request req;
        final long id;

        private volatile boolean unsubscribed;

        ScheduledAction(Action0 action, Handler handler, long scheduledTime, String scheduleThread, Request req, long actionId) {
            this.action = action;
            this.handler = handler;
            this.scheduledTime = scheduledTime;
            this.scheduleThread = scheduleThread;
            this.req = req;
            this.id = actionId;
        }

        @Override
        public void run() {
            try {
                // The logged time runs from creation in schedule to this point, in nanoseconds, so
                // it includes any requested delay.
                if (MapiConfig.get().isDisplayRequestLogs()) {
                    LogUtils.logRequestStep("开始执行任务(" + id + ") [" + scheduleThread + " -> " + Thread.currentThread().getName() + "]", req, SystemClock.elapsedRealtimeNanos() - scheduledTime);
                }
                action.call();
            } catch (Throwable e) {
                // throw to Handler
                IllegalStateException ie;
                // An OnErrorNotImplementedException gets a message pointing to missing onError
                // handling; every other error is reported as fatal.
                if (e instanceof OnErrorNotImplementedException) {
                    ie = new IllegalStateException(
                            "Exception thrown on Scheduler.Worker thread. Add `onError` handling.",
                            e);
                } else {
                    ie = new IllegalStateException("Fatal Exception thrown on Scheduler.Worker thread.",
                            e);
                }
                // The error is not rethrown; it goes to RxJava's error handler and then, if one is
                // set, to the current thread's uncaught-exception handler.
                RxJavaPlugins.getInstance().getErrorHandler().handleError(ie);

                Thread thread = Thread.currentThread();
                Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
                if (handler != null) {
                    handler.uncaughtException(thread, ie);
                }
            }
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // Removes only pending posts of this runnable, leaving the worker's other tasks
            // queued.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }

}
