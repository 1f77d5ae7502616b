/*
 * Lets callers post, delay or cancel Runnables on async, IO and main targets without knowing the
 * executors behind them; only main and IO tasks can be removed.
 */
package com.meituan.android.cipstorage;

public interface ICIPRuntime {

    void postAsyncTask(Runnable runnable);

    void postIOTask(Runnable runnable);

    @Deprecated
    void postIntervalTask(Runnable runnable, long interval, boolean repeat);

    void postMainTask(Runnable runnable);

    void postMainTaskDelay(Runnable runnable, long delay);

    void postIOTaskDelay(Runnable runnable, long delay);

    void removeMainTask(Runnable runnable);

    void removeIOTask(Runnable runnable);
}
