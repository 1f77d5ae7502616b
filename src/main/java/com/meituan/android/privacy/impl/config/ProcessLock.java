/*
 * Guards a file path across processes with a file lock, with one instance per path. lock and
 * unlock are counted, so nested calls on the same instance open the file and take the lock only at
 * the first lock. Everything is released at the matching last unlock, so each lock needs one
 * unlock.
 */
package com.meituan.android.privacy.impl.config;

import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

class ProcessLock {
    private static final WeakValueHashMap<String, ProcessLock> sPath2Lock = new WeakValueHashMap<>();
    private final String lockFile;
    @GuardedBy("this")
    private FileLock fileLock;
    @GuardedBy("this")
    private FileChannel channel;
    @GuardedBy("this")
    private int mLockNum;
    @GuardedBy("this")
    private FileOutputStream outputStream;

    @NonNull
    public static ProcessLock of(@NonNull String lockFile) {
        ProcessLock cache = sPath2Lock.get(lockFile);
        if (cache != null) {
            return cache;
        }
        synchronized (ProcessLock.class) {
            cache = sPath2Lock.get(lockFile);
            if (cache != null) {
                return cache;
            }
            cache = new ProcessLock(lockFile);
            sPath2Lock.put(lockFile, cache);
            return cache;
        }
    }

    public static void checkClean() {
        sPath2Lock.checkClean();
    }

    private ProcessLock(String lockFile) {
        this.lockFile = lockFile;
    }

    String getLockFile() {
        return lockFile;
    }

    synchronized void lock() throws IOException {
        mLockNum++;
        if (mLockNum == 1) {
            File file = new File(lockFile);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            outputStream = new FileOutputStream(file);
            channel = outputStream.getChannel();
            // Blocks until no other process holds a lock on the file.
            fileLock = channel.lock();
        } else if (fileLock == null) {
            throw new IOException("FileLock failed: " + lockFile);
        }
    }

    synchronized void unlock() {
        mLockNum--;
        if (mLockNum == 0) {
            if (fileLock != null) {
                try {
                    fileLock.close();
                } catch (IOException ignored) {
                }
            }
            IOUtils.close(channel);
            IOUtils.close(outputStream);
            fileLock = null;
            channel = null;
            outputStream = null;
        }
    }
}
