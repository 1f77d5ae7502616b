/*
 * Deletes cached files chosen by a LevelFileScanner.Result in three passes. First, every file in
 * the specified-clean set is removed unconditionally. Next, levels 4000 down to 1000 are pruned of
 * entries older than each level's configured interval. Finally, if whole-level clearing is
 * enabled, those same levels are deleted entirely in the same order. The last two passes check the
 * root's recorded size before each level and stop once it is under the warning threshold. The idle
 * task is checked for cancellation after each of them.
 */
package com.meituan.android.cipstorage;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

class LevelFileCleaner {

    static void clean(ICIPSStrategyController strategyController, CIPSIdleTaskManager.IdleTask task, LevelFileScanner.Result result) {
        // Epoch seconds, passed to autoCleanLevelFiles as the reference point for each file's
        // lastTime().
        long currentSecond = System.currentTimeMillis() / 1000;
        // clean specified levelFiles
        for (LevelFile levelFile : result.specifiedCleanFiles) {
            levelFile.delete();
        }
        // clean levelFiles by auto level
        final int[] levelKeys = new int[]{4000, 3000, 2000, 1000};
        // The configuration is in megabytes; for example, 200 becomes 200*1024*1024 = 209,715,200
        // bytes. Casting to long before multiplying keeps values of 2048 and above from
        // overflowing int.
        long warningTotalSize = (long) strategyController.warningTotalSize() * 1024 * 1024;
        for (int level : levelKeys) {
            if (result.rootLevelFile.fileInfo.size < warningTotalSize) {
                break;
            }
            PriorityQueue<LevelFile> levelFiles = result.levelMap.get(level);
            if (levelFiles == null) {
                continue;
            }
            autoCleanLevelFiles(levelFiles, currentSecond,
                    LevelFile.getLevelCleanInterval(strategyController.levelCleanConfigurations(), level));

        }

        // Throws if the task was cancelled, so the whole-level pass below never starts on a
        // cancelled task.
        task.throwIfCanceled();
        // clean whole levels while the total size is still above the warning size
        if (strategyController.enableAutoClearByLevel()) {
            for (int level : levelKeys) {
                if (result.rootLevelFile.fileInfo.size < warningTotalSize) {
                    break;
                }
                PriorityQueue<LevelFile> levelFiles = result.levelMap.get(level);
                if (levelFiles == null) {
                    continue;
                }
                for (LevelFile levelFile : levelFiles) {
                    levelFile.delete();
                }
            }

            task.throwIfCanceled();

        }
    }

    // level cleaner
    static void autoCleanLevelFiles(PriorityQueue<LevelFile> levelFiles, long thresholdSecond, long intervalSecond) {
        for (LevelFile levelFile : levelFiles) {
            List<LevelFile> children = new ArrayList<>();
            if (levelFile.isDirectory) {
                if (levelFile.children != null) {
                    children.addAll(levelFile.children);
                }
            } else {
                children.add(levelFile);
            }
            for (LevelFile child : children) {
                if (child.fileInfo == null || (Math.abs(thresholdSecond - child.fileInfo.lastTime()) > intervalSecond)) {
                    // 文件修改时间离现在超过阈值时，选择删除
                    child.delete();
                }
            }
        }
    }


}
