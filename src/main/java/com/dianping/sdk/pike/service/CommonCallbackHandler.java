/*
 * Moves callback delivery onto the Android main thread through one lazily created shared instance
 * that holds a main-looper Handler. The success and failure helpers wrap the callback in a
 * Runnable and pass it to execOnMainThread. That method runs the task inline when it is already on
 * the main thread with no delay, and otherwise posts it.
 */
package com.dianping.sdk.pike.service;

import android.os.Handler;
import android.os.Looper;

import com.dianping.sdk.pike.CommonCallback;

/**
 * sdk主线程回调，改变线程环境
 *
 */
public class CommonCallbackHandler {

    private static final String TAG = "CommonCallbackHandler";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CommonCallbackHandler sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CommonCallbackHandler getInstance() {
        if (sInstance == null) {
            synchronized (CommonCallbackHandler.class) {
                if (sInstance == null) {
                    sInstance = new CommonCallbackHandler();
                }
            }
        }
        return sInstance;
    }

    public void execOnMainThread(Runnable runnable) {
        execOnMainThread(runnable, 0);
    }

    public void execOnMainThread(Runnable runnable, long delayMills) {
        // A positive delay is always posted, even from the main thread; a zero or negative delay
        // counts as no delay.
        if (delayMills > 0) {
            mainHandler.postDelayed(runnable, delayMills);
        } else {
            // On the main thread the callback fires before execOnMainThread returns; for example,
            // delay 0 from a worker thread is posted instead.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }

    public void callCallbackSuccess(final CommonCallback callback, final String message) {
        execOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null callback is tolerated: the task still runs but does nothing.
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    public void callCallbackFailed(final CommonCallback callback, final int errorCode, final String errorMessage) {
        execOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

}
