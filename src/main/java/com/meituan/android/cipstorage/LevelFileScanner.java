/*
 * Builds an in-memory tree of the app's external and internal storage roots under a synthetic "/"
 * node and sorts its nodes into numeric levels for the cleaner. scan walks both roots depth-first.
 * It hands every node to a single PathMatcher that holds both the level patterns and the
 * specified-clean patterns, then groups the matched nodes by level into priority queues. It
 * collects the specified-clean matches and files every node not covered by a level pattern under
 * level 0. Generic DFS and BFS walkers, driven by the hooks of an OnScanListener, are also
 * provided.
 */
package com.meituan.android.cipstorage;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

class LevelFileScanner {

    /**
     * Output of scan. levelMap and specifiedCleanFiles feed the cleaner, and
     * rootLevelFile.fileInfo.size is its threshold measure.
     */
    static class Result {
        // all level configured files, keyed by level
        SparseArray<PriorityQueue<LevelFile>> levelMap = new SparseArray<>();

        // for developer to report the disk-using detail of specified level
        Map<String, LevelFile> reportMap;

        LevelFile rootLevelFile;

        // the files not configured by level, empty list if everything is ok
        List<LevelFile> unknownFiles;

        // the files to be cleared
        Set<LevelFile> specifiedCleanFiles;

        /**
         * unknownFiles stays null until scan assigns it.
         */
        Result() {
            reportMap = new HashMap<>();
            // Synthetic root with no backing path; both storage roots are attached beneath it as
            // children.
            rootLevelFile = new LevelFile(null, "/", 0);
            specifiedCleanFiles = new HashSet<>();
        }
    }

    static Result scan(ICIPSStrategyController strategyController) {
        return scan(strategyController, null);
    }

    /**
     * When task is non-null, the scan throws between the external and internal walks if the task
     * has been cancelled.
     */
    static Result scan(ICIPSStrategyController strategyController, CIPSIdleTaskManager.IdleTask task) {
        final Result result = new Result();
        // 1. index all level files
        final PathMatcher matcher = new PathMatcher();
        List<LevelFile> allLevelRecords = new ArrayList<>();
        // Maps each path pattern to its numeric level.
        final Map<String, Integer> levelConfig = LevelFile.getLevelConfigurations(strategyController.levelConfigurations());
        matcher.addPatterns(levelConfig.keySet());
        final Map<String, ?> reportStg = LevelFile.getDetailReportStg(strategyController.levelDetailReportSpecified());

        final List<String> specifiedCleanList = strategyController.levelCleanSpecifiedList();
        // Both pattern sets go into one matcher, so a single walk of the tree serves level
        // grouping and specified cleaning.
        matcher.addPatterns(specifiedCleanList);
        OnScanListener onScanListener = new OnScanListener() {
            @Override
            public boolean onDFSResult(LevelFile levelFile, int depth) {
                // Hands each visited node to the matcher so that getMatchedFiles can answer
                // patterns once the walk is done.
                matcher.preparePrefixRoot(levelFile);
                if (reportStg.containsKey(levelFile.formatPath)) {
                    result.reportMap.put(levelFile.formatPath, levelFile);
                }
                return true;
            }
        };
        // Every node is reported through onScanListener after its own subtree has been built.
        fillLevelFileIndex(result, onScanListener, task);
        for (String pattern : specifiedCleanList) {
            result.specifiedCleanFiles.addAll(matcher.getMatchedFiles(pattern));
        }
        // A file matched by several patterns of one level is kept once by the Set. A file matched
        // by patterns of different levels appears under each of those levels.
        SparseArray<Set<LevelFile>> levelFilesMap = new SparseArray<>();
        for (Map.Entry<String, Integer> entry : levelConfig.entrySet()) {
            String pathPattern = entry.getKey();
            Set<LevelFile> levelFiles = matcher.getMatchedFiles(pathPattern);
            // Skipping empty matches means no level gets an empty queue from configuration alone.
            if (levelFiles.isEmpty()) {
                continue;
            }
            int level = entry.getValue();
            Set<LevelFile> sameLevelFiles = levelFilesMap.get(level);
            if (sameLevelFiles == null) {
                sameLevelFiles = new HashSet<>();
                levelFilesMap.put(level, sameLevelFiles);
            }
            sameLevelFiles.addAll(levelFiles);
        }
        for (int i = 0; i < levelFilesMap.size(); ++i) {
            int key = levelFilesMap.keyAt(i);
            Set<LevelFile> valueSets = levelFilesMap.get(key);
            allLevelRecords.addAll(valueSets);
            // Ordering of each queue is defined by LevelFile.genLevelFilesQueue.
            PriorityQueue<LevelFile> queue = LevelFile.genLevelFilesQueue();
            queue.addAll(valueSets);
            result.levelMap.put(key, queue);
        }

        // find out all unknown files.
        result.unknownFiles = findUnknownFiles(result.rootLevelFile, allLevelRecords);
        // Unknown files join any configured level 0 queue; otherwise a new level 0 queue is
        // created for them.
        PriorityQueue<LevelFile> queue = result.levelMap.get(0);
        if (queue == null) {
            queue = LevelFile.genLevelFilesQueue();
            result.levelMap.put(0, queue);
        }
        queue.addAll(result.unknownFiles);

        return result;
    }

    /**
     * Every hook defaults to true, so subclasses override only the decisions they need.
     */
    static abstract class OnScanListener {
        // return true if we need to process this levelFile itself, default is true
        boolean onDFSResult(LevelFile levelFile, int depth) {
            return true;
        }

        // return false if do not deep into this directory, default is true
        boolean isGoing(LevelFile levelFile, int depth) {
            return true;
        }

        // return false if we do not need more result, default is true
        boolean onBFSResult(Map<LevelFile, List<LevelFile>> levelFilesMap, int depth) {
            return true;
        }

    }

    static void visitLevelFileByDFS(LevelFile root, OnScanListener onScanListener) {
        if (root == null || onScanListener == null) {
            return;
        }
        int depth = 0;
        doVisitLevelFileByDFS(root, onScanListener, depth);
    }

    private static void doVisitLevelFileByDFS(LevelFile root, OnScanListener onScanListener, int depth) {
        // Pre-order: a node is reported before its children. The returned value is not consulted
        // here.
        onScanListener.onDFSResult(root, depth);
        if (!root.isDirectory || root.children == null) {
            // needn't process children
            return;
        }
        // isGoing is only asked about directories that have a child list.
        if (!onScanListener.isGoing(root, depth)) {
            // do not list children
            return;
        }

        ++depth;
        for (LevelFile child : root.children) {
            if (child == null) {
                continue;
            }
            doVisitLevelFileByDFS(child, onScanListener, depth);
        }
    }

    /**
     * Marks every record and all its ancestors, then walks from the root, descending only into
     * marked non-record nodes. Each unmarked node reached is reported and not descended. For
     * example, with the single record /internal/a/b, the nodes /external and /internal/c come out
     * as unknown. Nodes inside b are not visited.
     */
    static List<LevelFile> findUnknownFiles(LevelFile rootLevelFile, List<LevelFile> detailRecords) {
        final HashSet<LevelFile> markedAndParents = new HashSet<>();
        // find out all detail records and their parent files
        for (LevelFile levelFile : detailRecords) {
            markedAndParents.add(levelFile);
            LevelFile curNode = levelFile.parent;
            // Stops at an ancestor already marked, because the rest of its chain was marked
            // earlier; this keeps the marking linear in tree size.
            while (curNode != null && !markedAndParents.contains(curNode)) {
                markedAndParents.add(curNode);
                curNode = curNode.parent;
            }
        }
        final List<LevelFile> result = new ArrayList<>();
        final HashSet<LevelFile> levelRecordsSet = new HashSet<>(detailRecords);
        // go through root level file, and find out all unknown files.
        visitLevelFileByDFS(rootLevelFile, new OnScanListener() {

            @Override
            boolean onDFSResult(LevelFile levelFile, int depth) {
                if (!markedAndParents.contains(levelFile)) {
                    // this level file should be registered!
                    result.add(levelFile);
                }
                return super.onDFSResult(levelFile, depth);
            }

            @Override
            boolean isGoing(LevelFile levelFile, int depth) {
                // Records are not descended, so their contents are never listed as unknown.
                return markedAndParents.contains(levelFile) && !levelRecordsSet.contains(levelFile);
            }
        });
        return result;
    }

    // visits the tree level by level, grouping each level's files by parent
    static void visitLevelFileByBFS(LevelFile root, OnScanListener listener) {
        if (root == null) {
            return;
        }
        int curDepth = 0;
        Queue<LevelFile> queue = new LinkedList<>();
        queue.offer(root);
        while (!queue.isEmpty()) {
            Map<LevelFile, List<LevelFile>> levelFilesMap = new HashMap<>();
            // Snapshot of the queue size, so this pass consumes exactly one depth while children
            // are queued for the next.
            int curLevelSize = queue.size();
            while (curLevelSize-- > 0) {
                LevelFile levelFile = queue.poll();
                // The root's parent is null, and HashMap accepts null as the group key at depth 0.
                List<LevelFile> levelFilesGroup = levelFilesMap.get(levelFile.parent);
                if (levelFilesGroup == null) {
                    levelFilesGroup = new ArrayList<>();
                    levelFilesMap.put(levelFile.parent, levelFilesGroup);
                }
                levelFilesGroup.add(levelFile);
                if (levelFile.isDirectory && levelFile.children != null && listener.isGoing(levelFile, curDepth)) {
                    for (LevelFile child : levelFile.children) {
                        queue.offer(child);
                    }
                }
            }
            // The current depth is reported and then incremented. A false return ends the walk
            // before deeper levels are processed.
            if (!listener.onBFSResult(levelFilesMap, curDepth++)) {
                return;
            }
        }
    }

    /**
     * Recursively builds the subtree for path and reports each node after its children
     * (post-order). category and categoryOffset are copied unchanged into every node. listener
     * must be non-null when path is a directory, because isGoing is called on it.
     */
    static LevelFile getLevelFile(File path, int depth, String category,
                                                  int categoryOffset, OnScanListener listener) {
        LevelFile levelFile = new LevelFile(path, category, categoryOffset);
        CIPSFileInfo fileInfo = levelFile.fileInfo = MMKV.getFileInfo(path);
        if (path.isDirectory() && listener.isGoing(levelFile, depth)) {
            // Only directories that are descended into have their size zeroed; a directory
            // rejected by isGoing keeps the size returned by getFileInfo.
            fileInfo.size = 0;
            File[] filesList = path.listFiles();
            if (filesList == null || filesList.length <= 0) {
                // this directory is empty, and we have nothing to do.
            } else {
                for (File minorFile : filesList) {
                    levelFile.addChild(getLevelFile(minorFile, depth+1, category, categoryOffset, listener));
                }
            }
        }
        if (listener != null) {
            listener.onDFSResult(levelFile, depth);
        }

        return levelFile;
    }

    /**
     * The external root is the parent of the external cache dir, and the internal root is the
     * parent of the internal cache dir.
     */
    static void fillRootLevelFile(LevelFile root, boolean external, OnScanListener listener) {
        String category;
        File rootPath;
        if (external) {
            category = "/external" ;
            File externalCachePath = CIPStorageContext.context.getExternalCacheDir();
            rootPath = externalCachePath != null ? externalCachePath.getParentFile() : null;
        } else {
            category = "/internal";
            rootPath = CIPStorageContext.context.getCacheDir().getParentFile();
        }
        // The external cache dir can be null, for example when external storage is unavailable; in
        // that case no external category is added.
        if (rootPath == null) {
            // we cannot obtain the external disk this time.
            return;
        }

        // start category
        root.addChild(getLevelFile(rootPath, 0, category, rootPath.getAbsolutePath().length(), listener));
    }

    /**
     * The external root is walked first, then the internal root. The "/" key in reportMap always
     * points at the synthetic root.
     */
    private static void fillLevelFileIndex(Result result, OnScanListener onScanListener, CIPSIdleTaskManager.IdleTask task) {
        // DFS and generate level file index
        result.rootLevelFile.isDirectory = true;
        result.reportMap.put("/", result.rootLevelFile);
        fillRootLevelFile(result.rootLevelFile, true, onScanListener);
        if (task != null) {
            task.throwIfCanceled();
        }
        fillRootLevelFile(result.rootLevelFile, false, onScanListener);
        if (task != null) {
            task.throwIfCanceled();
        }
    }

}
