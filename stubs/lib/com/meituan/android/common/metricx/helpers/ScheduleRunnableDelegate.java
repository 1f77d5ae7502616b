// Stand-in for the metrics SDK's scheduling helper
// (com.meituan.android.common.metricx.helpers.ScheduleRunnableDelegate): the task handed to a
// scheduler, which runs the wrapped task.
package com.meituan.android.common.metricx.helpers;

public class ScheduleRunnableDelegate implements Runnable {
    private final Runnable delegate;

    public ScheduleRunnableDelegate(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.run();
    }
}
