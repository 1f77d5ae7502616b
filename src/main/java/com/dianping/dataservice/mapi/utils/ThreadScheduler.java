/*
 * Runs work on the Android main thread or on a given RxJava Scheduler. One Handler bound to the
 * main looper is shared by these helpers and also passed to the ObservableScheduler built for a
 * request.
 */
package com.dianping.dataservice.mapi.utils;

import android.os.Handler;
import android.os.Looper;

import com.dianping.nvnetwork.Request;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;

public class ThreadScheduler {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        // When the caller is already on the main thread the runnable runs at once; otherwise it is
        // queued, so this method may return before the runnable runs.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnGivenScheduler(final Scheduler scheduler, final Runnable action) {
        // Emits a single item observed on the scheduler purely to hop threads; a null action is
        // accepted and does nothing.
        Observable.just(1).observeOn(scheduler)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (action != null) {
                            action.run();
                        }
                    }
                });
    }

    public static ObservableScheduler customMainScheduler(Request request) {
        return new ObservableScheduler(mainHandler, request);
    }
}
