/*
 * Trims storage groups down to per-group size limits as an idle task. execute first merges the
 * controller's per-group strategies into the static lruSettings map. Then, for every group in that
 * map, getOrderedFiles lists the group root's entries sorted best score first, and cleanIfNeed
 * walks them, keeping files while they fit under the threshold and deleting the rest with the
 * whitelist passed along. The amounts returned for all groups are summed and sent as a single
 * "storage" clean record.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class CIPStorageCleanTask extends CIPSIdleTaskManager.IdleTask {

    /**
     * Static, so it lasts between runs: a group stays configured until a later strategy disables
     * it, and an existing settings object keeps its scorer while only its threshold is refreshed
     * here.
     */
    static final Map<CIPSLRUGroup, CIPSLRUGroup.Settings> lruSettings = new HashMap<>();

    @Override
    boolean isEnable(ICIPSStrategyController controller) {
        return controller.enableStorageClean();
    }

    @Override
    public void execute(ICIPSStrategyController controller) {
        throwIfCanceled();

        Set<ICIPSStrategyController.LRUStrategy> strategies = controller.channelStorageCleanStrategy();
        if (strategies != null && !strategies.isEmpty()) {
            for (ICIPSStrategyController.LRUStrategy strategy : strategies) {
                // A disabled strategy removes the group, so that group is not cleaned on this run
                // or any later run.
                if (!strategy.enableLRU) {
                    lruSettings.remove(strategy.group);
                } else {
                    CIPSLRUGroup.Settings settings = lruSettings.get(strategy.group);
                    if (settings == null) {
                        settings = new CIPSLRUGroup.Settings();
                        lruSettings.put(strategy.group, settings);
                    }

                    settings.threshold = strategy.threshold;
                }
            }
        }

        throwIfCanceled();
        List<String> whiteList = controller.cleanWhiteList();
        long totalSize = 0;
        for (Map.Entry<CIPSLRUGroup, CIPSLRUGroup.Settings> entry : lruSettings.entrySet()) {
            CIPSLRUGroup.Settings settings = entry.getValue();
            // A null scorer falls back to ICIPSFileScorer.DEFAULT.
            ICIPSFileScorer scorer = settings.scorer != null ? settings.scorer : ICIPSFileScorer.DEFAULT;
            totalSize += cleanIfNeed(entry.getKey(), settings.threshold, scorer, whiteList);
            throwIfCanceled();
        }
        if (totalSize > 0) {
            CIPStorageContext.reportCleanRecord("storage", totalSize, null);
        }
    }

    // keeps the highest scored files up to the threshold and deletes the rest
    private long cleanIfNeed(CIPSLRUGroup group, long threshold, ICIPSFileScorer scorer, List<String> whiteList) {
        long sumDeleted = 0;
        long sumAlive = 0;
        // This pass is greedy, so a file that would push the kept total past the threshold is
        // deleted while a smaller one later in order may still be kept. For example, with
        // threshold 100 and sizes 60, 50 and 30 in score order, 60 is kept, 50 is deleted because
        // 110 exceeds 100, and 30 is kept because 90 fits.
        for (File file : getOrderedFiles(group, scorer)) {
            long sum = CIPUtil.getFileSize(file) + sumAlive;
            if (sum > threshold) {
                sumDeleted += FileUtil.deleteFileR(file, whiteList);
            } else {
                sumAlive = sum;
            }
        }
        return sumDeleted;
    }

    private Set<File> getOrderedFiles(final CIPSLRUGroup group, final ICIPSFileScorer scorer) {
        String rootPath = CIPUtil.lruGroupRootPath(group);
        File[] files = new File(rootPath).listFiles();
        // listFiles returns null for a missing directory or an I/O error; that case and an empty
        // directory both yield nothing to clean.
        if (files == null || files.length < 1) {
            return Collections.emptySet();
        }

        TreeSet<File> ordered = new TreeSet<File>(new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                // Higher scores sort first. Equal scores fall back to reversed path order, so
                // distinct paths never compare as equal and the TreeSet keeps every file.
                int result = (int) (scorer.getScore(group, right) - scorer.getScore(group, left));
                return result == 0 ? right.compareTo(left) : result;
            }
        });
        ordered.addAll(Arrays.asList(files));
        return ordered;
    }

    @Override
    String taskName() {
        return "clean.storage";
    }
}
