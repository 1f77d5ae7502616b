/*
 * Defines an idle task that deletes old cache files when the strategy controller enables cache
 * cleaning. execute works out two cache roots, widening each to its parent when whole-area
 * cleaning is on. It then runs a CacheCleaner over each root, using the controller's minimum age
 * and whitelist, and checks for cancellation between the two runs. CacheCleaner walks the tree
 * through CIPSScanner and skips whitelisted directories. It deletes files whose last time is at
 * least the interval away from its creation instant, removes a directory when no scanned file is
 * counted as left, and reports the total bytes deleted.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Cache清理任务
 *
 */
final class CIPSCacheCleanTask extends CIPSIdleTaskManager.IdleTask {
    @Override
    boolean isEnable(ICIPSStrategyController controller) {
        // 是否启动Cache自动清理
        return controller.enableCacheClean();
    }

    @Override
    public void execute(ICIPSStrategyController controller) {
        throwIfCanceled();
        final long cleanMinInterval = controller.cacheCleanMinInterval();

        String cacheRoot = CIPUtil.cacheRootPath(false);
        String cipRoot = CIPUtil.cacheRootPath(true);
        //是否启用整存储区域清理逻辑
        final boolean enableWholeCacheClean = controller.enableWholeCacheClean();
        if (enableWholeCacheClean) {
            // With whole-area cleaning the scan starts one level higher, so everything under each
            // parent is a candidate and only the whitelist protects it.
            cacheRoot = new File(cacheRoot).getParent();
            cipRoot = new File(cipRoot).getParent();
        }
        final List<String> whiteList = controller.cleanWhiteList();
        new CacheCleaner(cacheRoot, cleanMinInterval, whiteList, this).startClean(true);
        // Cancellation is checked again between the two roots, not just at the start.
        throwIfCanceled();
        new CacheCleaner(cipRoot, cleanMinInterval, whiteList, this).startClean(true);
    }

    @Override
    String taskName() {
        return "clean.cache";
    }

    /**
     * Cache清理逻辑
     */
    static class CacheCleaner {
        private final long nowSec;
        private final String root;
        private final long cleanMinInterval;
        private final List<String> cleanWhiteList;
        private final CIPSIdleTaskManager.IdleTask task;

        CacheCleaner(String root, long cleanMinInterval,
                     List<String> cleanWhiteList, CIPSIdleTaskManager.IdleTask task) {
            // Taken once at construction, so every file in one run is compared against the same
            // instant.
            this.nowSec = System.currentTimeMillis() / 1000;
            this.root = root;
            this.cleanMinInterval = cleanMinInterval;
            this.cleanWhiteList = cleanWhiteList;
            this.task = task;
        }

        boolean canClean(File file) {
            return !FileUtil.isFileInList(cleanWhiteList, file);
        }

        // 执行Cache目录清理逻辑，启用白名单保护
        long startClean(boolean recordReport) {
            final long[] delSize = new long[1];
            CIPSScanner.scan(new File(root), true, new CIPSScanner.ScanObserver() {
                @Override
                public boolean isScanDir(File dir) {
                    // task may be null; otherwise cancellation is polled on each directory visit,
                    // and a false from canClean keeps the scanner out of whitelisted directories.
                    if (task != null) {
                        task.throwIfCanceled();
                    }
                    return canClean(dir);
                }

                @Override
                public void onDirScanOver(File dir, Map<File, CIPSFileInfo> fileInfoMap) {
                    // Counts down from the number of scanned entries, once per deleted file. For
                    // example, 3 files with 2 deleted leaves 1 and the directory stays, while 3 of
                    // 3 deleted reaches 0 and removal is attempted.
                    int fileCount = fileInfoMap.size();
                    for (Map.Entry<File, CIPSFileInfo> entry : fileInfoMap.entrySet()) {
                        CIPSFileInfo info = entry.getValue();
                        // The absolute distance keeps both recent files and files stamped slightly
                        // in the future. With an interval of 86400, a file last used 3600 away is
                        // skipped.
                        if (Math.abs(nowSec - info.lastTime()) < cleanMinInterval) {
                            continue;
                        }

                        File file = entry.getKey();
                        if (!canClean(file)) {
                            continue;
                        }
                        // Length is read before the delete, while the file still exists.
                        delSize[0] += file.length();
                        fileCount--;
                        file.delete();
                    }
                    if (fileCount <= 0) {
                        FileUtil.deleteEmptyDirWithoutCheck(dir);
                    }
                }
            });

            // Reported under the "cache" label only when asked, and the total is returned either
            // way.
            if (recordReport) {
                CIPStorageContext.reportCleanRecord("cache", delSize[0], null);
            }
            return delSize[0];
        }
    }
}
