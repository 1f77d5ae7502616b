/*
 * Records the user's recent actions to a pages file on disk and later reads or prunes those files.
 * Writes are debounced, so only the last action in a burst triggers a write. Each call to onAction
 * stamps a deadline and schedules a save one second later on the executor. That save runs only if
 * no newer stamp has replaced its own. getCachePages reads the file for one exception id, and
 * clean deletes stored pages files except the unsaved one and those whose guid matches a reported
 * tombstone.
 */
package com.meituan.snare;

import android.os.SystemClock;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.Logger;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PagesWatchDog {
    private static final String TAG = "PagesWatchDog";
    private long mNextTimeMs;
    private static final int DELAY_MS = 1000;

    private ScheduledExecutorService mService;
    private volatile boolean mSaving = false;

    /**
     * Holder idiom: the instance is built the first time getInstance touches Inner, and JVM class
     * initialization makes that happen once.
     */
    private static class Inner {
        private static final PagesWatchDog instance = new PagesWatchDog();
    }

    public static PagesWatchDog getInstance() {
        return Inner.instance;
    }

    private PagesWatchDog() {
        mService = Jarvis.newSingleThreadScheduledExecutor("snare-pages");
    }

    /**
     * Keeps each pages file whose guid matches a reported tombstone, plus the unsaved file, and
     * deletes every other one. If hasReportedTombstones is empty, only the unsaved file is kept.
     */
    void clean(Tombstone[] hasReportedTombstones) {
        File[] files = FileManager.getInstance().listAllPagesFile();
        if (files == null || files.length <= 0) {
            return;
        }

        // A null id yields the path of the unsaved file; nulling its slot here spares it from the
        // deletion loop at the end.
        String pendingFileName = FileManager.getInstance().obtainPagesFilePath(null);
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].getAbsolutePath().contains(pendingFileName)) {
                files[i] = null;
            }
        }

        // A true value nulls the slot, so a file matching a tombstone guid, or the unsaved path,
        // is kept rather than deleted.
        boolean deleteCurrentFile;
        for (Tombstone tombstone : hasReportedTombstones) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file == null) {
                    continue;
                }

                deleteCurrentFile = false;
                if (FileManager.getInstance().equalsGuid(tombstone.path, file.getAbsolutePath())) {
                    deleteCurrentFile = true;
                }

                String unsaveFileName = FileManager.getInstance().obtainPagesFilePath(null);
                if (file.getAbsolutePath().contains(unsaveFileName)) {
                    deleteCurrentFile = true;
                }

                if (deleteCurrentFile) {
                    files[i] = null;
                }
            }
        }

        // Slots still non-null matched neither the unsaved path nor any tombstone guid, so only
        // those files are removed.
        for (File file : files) {
            if (file == null) {
                continue;
            }
            FileManager.getInstance().delete(file.getAbsolutePath());
        }
    }

    public String getCachePages(String exceptionId) {
        if (exceptionId == null) {
            return "";
        }
        File file = new File(FileManager.getInstance().obtainPagesFilePath(exceptionId));
        // A missing file and a null id both yield the empty string rather than null.
        return file.exists() ? FileUtils.readFile(file) : "";
    }

    private void savePages() throws Exception {
        String unsaveFileName = FileManager.getInstance().obtainPagesFilePath(null);
        // The activity name is appended directly after the actions text with no separator.
        String pagesContent = UserActionsProvider.getInstance().getActions(false) + UserActionsProvider.getInstance().getLastResumeActivityName();
        FileUtils.writeFile(new File(unsaveFileName), pagesContent, false);
    }

    /**
     * 保存有效时间段内最后一次交互数据，并开始倒计时
     */
    public void onAction() {
        // Debounce stamp: with calls at t=0 and t=500, the task scheduled first runs at 1000 and
        // sees 1500, so it skips; the second runs at 1500, matches, and saves.
        mNextTimeMs = SystemClock.elapsedRealtime() + 1000;
        final long nextTimeMs = mNextTimeMs;
        mService.schedule(new Runnable() {
            @Override
            public void run() {
                // The mSaving flag stops a save from starting while another is marked in progress,
                // and the finally block always clears it, even after an exception.
                if (nextTimeMs == mNextTimeMs && !mSaving) {
                    mSaving = true;
                    try {
                        savePages();
                    } catch (Exception e) {
                        Logger.getSnareLogger().e(TAG, e);
                    } finally {
                        mSaving = false;
                    }
                }
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
