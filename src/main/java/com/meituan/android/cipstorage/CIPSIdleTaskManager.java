/*
 * When the strategy enables idle tasks, init posts runTasks on the IO runtime after a delay.
 * runTasks walks TASKS in list order. It skips disabled tasks and tasks whose last stamp in
 * CIPSInfoManager is too recent, runs the rest, and stamps each success with the current second.
 * An interruption ends the whole pass through CancellationException. Any other failure only leaves
 * that task unstamped, so it is tried again on the next pass.
 */
package com.meituan.android.cipstorage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Runs the cleaning and report tasks once the app has been idle for a while after the storage
 * came up, each no more often than its minimum interval (kept in the storage's own info channel).
 */
final class CIPSIdleTaskManager {
    /**
     * 10 seconds in milliseconds.
     */
    private static final long DEFAULT_IDLE_DELAY_MS = 10 * 1000;
    /**
     * One day in seconds, which is 86400.
     */
    private static final long DEFAULT_MIN_INTERVAL_SEC = 24 * 3600;

    private static final List<IdleTask> TASKS = Arrays.asList(
            new CIPSCacheCleanTask(), new CIPStorageCleanTask(), new CIPSFrequencyReportTask());

    private CIPSIdleTaskManager() {
    }

    static void init() {
        final ICIPSStrategyController controller = CIPStorageContext.strategyController;
        if (controller == null || !controller.enableIdleTask()) {
            return;
        }
        CIPSInfoManager.manager().updateBirthDayIfNeed(false);
        // A negative delay from the strategy means the 10 s default; zero and positive values are
        // passed on as they are.
        long delay = controller.idleJudgeDelay();
        CIPStorageContext.runtime.postIOTaskDelay(new Runnable() {
            @Override
            public void run() {
                runTasks(controller);
            }
        }, delay < 0 ? DEFAULT_IDLE_DELAY_MS : delay);
    }

    static void runTasks(ICIPSStrategyController controller) {
        CIPSInfoManager info = CIPSInfoManager.manager();
        long nowSec = System.currentTimeMillis() / 1000;
        for (IdleTask task : TASKS) {
            if (!task.isEnable(controller)) {
                continue;
            }
            long last = info.getIdleTaskStamp(task.taskName());
            // Example: with last 1000 and now 50000 the gap is 49000, which is below 86400, so the
            // task is skipped; with now 90000 the gap is 89000 and the task runs. The abs also
            // treats a stamp lying in the future (clock set back) as recent when it is within the
            // interval.
            if (Math.abs(nowSec - last) < task.minIntervalSec(controller)) {
                continue;
            }
            try {
                task.execute(controller);
                // The stamp is written only after execute returns normally, so a failing or
                // cancelled task runs again on the next pass.
                info.setIdleTaskStamp(task.taskName(), nowSec);
            } catch (CancellationException canceled) {
                // This returns instead of continuing, so every remaining task in the list is
                // skipped for this pass.
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    abstract static class IdleTask {
        abstract boolean isEnable(ICIPSStrategyController controller);

        abstract void execute(ICIPSStrategyController controller);

        abstract String taskName();

        protected long minIntervalSec(ICIPSStrategyController controller) {
            return DEFAULT_MIN_INTERVAL_SEC;
        }

        /**
         * A task stops between its steps when its thread was interrupted.
         */
        void throwIfCanceled() {
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException(taskName());
            }
        }
    }
}
