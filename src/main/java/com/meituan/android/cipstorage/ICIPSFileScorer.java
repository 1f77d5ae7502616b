package com.meituan.android.cipstorage;

import java.io.File;

/**
 * Scores the files of an LRU group; the highest scored are kept.
 */
public interface ICIPSFileScorer {
    long getScore(CIPSLRUGroup group, File file);

    /**
     * The most recently modified file scores highest.
     */
    ICIPSFileScorer DEFAULT = new ICIPSFileScorer() {
        @Override
        public long getScore(CIPSLRUGroup group, File file) {
            return file.lastModified() / 1000;
        }
    };
}
