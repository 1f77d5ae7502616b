/*
 * Sends the process's native stderr into a file and keeps that file from growing without bound.
 * init stores the config and file path, then startWatchDog redirects stderr through
 * NativeCrashHandler and registers a repeating LoopTaskManager task. When the file grows past the
 * size limit, the task restores stderr and redirects it again. stopWatchDog removes the task and
 * restores stderr. fill pairs saved stderr files with tombstones by guid and deletes any file left
 * unpaired.
 */
package com.meituan.snare;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

class StderrWatchDog {

    /**
     * The limit in bytes, compared with File.length(); 51200 is 50 × 1024.
     */
    private static final int STDERR_FILE_MAX_LEN = 51200;
    private static final int WATCH_DOG_INTERVAL = 30000;
    private static final StderrWatchDog instance = new StderrWatchDog();

    private StderrWatchDog() {
    }

    /**
     * Built once and reused, so repeated startWatchDog calls register the same task object.
     */
    private LoopTaskManager.LoopTask watchDogRunnable;
    private String path;
    private SnareConfig config;

    static StderrWatchDog getInstance() {
        return instance;
    }

    void init(Context context, SnareConfig config) {
        // Returning here leaves config null, so later start and stop calls also return early.
        if (!config.storeStderr) {
            return;
        }
        this.config = config;
        path = FileManager.getInstance().obtainStderrFilePath();
        startWatchDog();
    }

    void stopWatchDog() {

        if (config == null || !config.storeStderr) {
            return;
        }

        if (watchDogRunnable != null) {
            LoopTaskManager.getInstance().removeTask(watchDogRunnable);
        }
        restoreStderr();
    }

    void startWatchDog() {

        if (config == null || !config.storeStderr) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // A negative result means the native redirect failed or threw, and no task is scheduled.
        if (redirectStderr(path) < 0) {
            return;
        }

        if (watchDogRunnable == null) {
            watchDogRunnable = new LoopTaskManager.LoopTask() {
                @Override
                public boolean run() {
                    if (isDangerSize()) {
                        // The result goes back to LoopTaskManager; it is false when either native
                        // call inside clear fails.
                        return clear();
                    }
                    return true;
                }
            };
        }

        LoopTaskManager.getInstance().addTask(WATCH_DOG_INTERVAL, watchDogRunnable);
    }

    private boolean isDangerSize() {
        File stderrFile = new File(path);
        if (stderrFile.exists()) {
            return stderrFile.length() > STDERR_FILE_MAX_LEN;
        } else {
            // A missing file counts as under the limit.
            return false;
        }
    }

    private boolean clear() {
        // Stderr is restored first; if that fails, the redirect is not tried.
        if (restoreStderr() < 0) {
            return false;
        }
        if (redirectStderr(path) < 0) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized on this instance, so redirect and restore calls from different threads run one
     * at a time.
     */
    private synchronized int redirectStderr(String path) {
        try {
            return NativeCrashHandler.redirectStderrJava(path);
        } catch (Throwable t) {
            return -1;
        }
    }

    private synchronized int restoreStderr() {
        try {
            return NativeCrashHandler.restoreStderrJava();
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * 将同一crash填入对应的stderr文件
     */
    void fill(Tombstone[] tombstones) {
        // 1. find and set match file
        File[] files = FileManager.getInstance().listAllStderrFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        // tombstones must be non-null.
        for (Tombstone tombstone : tombstones) {
            int i = 0;
            while (i < files.length) {
                File f = files[i];
                if (f != null && FileManager.getInstance().equalsGuid(tombstone.path, f.getAbsolutePath())) {
                    tombstone.setStderrFile(f);
                    // Nulling the slot marks the file as claimed, so it is not matched again and
                    // not deleted below. For example, with files [a, b] and one tombstone matching
                    // b, files becomes [a, null] and only a is deleted.
                    files[i] = null;
                    break;
                }
                i++;
            }
        }
        // 2. clean unmatched file
        for (File f : files) {
            if (f != null) {
                FileManager.getInstance().delete(f.getAbsolutePath());
            }
        }
    }
}
