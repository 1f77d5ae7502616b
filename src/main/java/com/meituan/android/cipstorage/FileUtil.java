package com.meituan.android.cipstorage;

import java.io.File;
import java.util.List;

/**
 * File-tree helpers of the cleaning tasks. Deletions take the shared file write lock.
 */
final class FileUtil {

    private FileUtil() {
    }

    /**
     * Visits a tree depth first: start of each entry, then its children, then its end with the
     * size and file count below it and its path relative to the root ("" for the root).
     */
    abstract static class AroundVisitor {
        abstract void onFileStart(File file);

        abstract void onFileEnd(File file, long totalSize, int fileCount, String path);
    }

    /**
     * Whether the file is one of the listed paths or lies under one.
     */
    static boolean isFileInList(List<String> list, File file) {
        if (list == null || list.isEmpty() || file == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        for (String item : list) {
            if (item == null || item.isEmpty()) {
                continue;
            }
            String p = item.endsWith(File.separator) ? item.substring(0, item.length() - 1) : item;
            if (path.equals(p) || path.startsWith(p + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the folder if it is empty; a folder with entries stays.
     */
    static void deleteEmptyDirWithoutCheck(File dir) {
        if (dir != null) {
            dir.delete();
        }
    }

    /**
     * Deletes the file or tree, sparing listed paths, and returns the bytes freed.
     */
    static long deleteFileR(File file, List<String> whiteList) {
        if (file == null || !file.exists() || isFileInList(whiteList, file)) {
            return 0;
        }
        CIPConstant.fileLock.writeLock().lock();
        try {
            return deleteTree(file, whiteList);
        } finally {
            CIPConstant.fileLock.writeLock().unlock();
        }
    }

    private static long deleteTree(File file, List<String> whiteList) {
        if (isFileInList(whiteList, file)) {
            return 0;
        }
        long size = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += deleteTree(child, whiteList);
                }
            }
            file.delete();
        } else {
            long length = file.length();
            if (file.delete()) {
                size += length;
            }
        }
        return size;
    }

    static void safeDeleteStorageFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        deleteFileR(new File(path), null);
    }

    static void walkFileTree(File root, AroundVisitor visitor) {
        if (root == null || !root.exists()) {
            return;
        }
        walk(root, root.getAbsolutePath().length(), visitor);
    }

    /**
     * Returns {size, file count} of the entry.
     */
    private static long[] walk(File file, int rootLength, AroundVisitor visitor) {
        visitor.onFileStart(file);
        long size = 0;
        int count = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    long[] sub = walk(child, rootLength, visitor);
                    size += sub[0];
                    count += (int) sub[1];
                }
            }
        } else {
            size = file.length();
            count = 1;
        }
        String path = file.getAbsolutePath().substring(rootLength);
        visitor.onFileEnd(file, size, count, path);
        return new long[]{size, count};
    }
}
