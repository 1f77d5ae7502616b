package com.meituan.android.cipstorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Walks a folder tree and hands each folder's files, with their info, to an observer after its
 * sub-folders were walked.
 */
final class CIPSScanner {

    interface ScanObserver {
        /**
         * Whether the folder is entered at all.
         */
        boolean isScanDir(File dir);

        void onDirScanOver(File dir, Map<File, CIPSFileInfo> fileInfoMap);
    }

    private CIPSScanner() {
    }

    static void scan(File dir, boolean recursive, ScanObserver observer) {
        if (dir == null || !dir.isDirectory() || !observer.isScanDir(dir)) {
            return;
        }
        File[] children = dir.listFiles();
        Map<File, CIPSFileInfo> files = new HashMap<>();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (recursive) {
                        scan(child, true, observer);
                    }
                } else {
                    files.put(child, MMKV.getFileInfo(child));
                }
            }
        }
        observer.onDirScanOver(dir, files);
    }
}
