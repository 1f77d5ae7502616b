/*
 * Serializes one section across threads and processes by pairing a static in-process ReentrantLock
 * with an exclusive FileChannel lock on "ddd.lock" in the config folder. Callers get a held
 * instance from lock() and must call unlock() on it. The static lock is needed because Java file
 * locks belong to the whole process, so a second thread of the same process cannot simply wait on
 * the file lock.
 */
package com.meituan.met.mercury.load.core;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * description: 多进程独占锁
 */
class ThreadProcessLock {
    private static final int MAX_LOCK_ATTEMPTS = 3;
    private static final int LOCK_WAIT_EACH_TIME = 10;

    private final RandomAccessFile lockRaf;

    private FileChannel lockChannel;

    private FileLock cacheLock;

    /**
     * Shared by all instances; holding it keeps other threads of this process from reaching the
     * file lock.
     */
    private static ReentrantLock sLock = new ReentrantLock();

    public static ThreadProcessLock lock() throws IOException {
        return new ThreadProcessLock();
    }

    private ThreadProcessLock() throws IOException {
        File lockFile = new File(DDLoaderContext.getConfigFolder(), "ddd.lock");
        if (!lockFile.exists()) {
            lockFile.getParentFile().mkdirs();
            lockFile.createNewFile();
        }
        lockRaf = new RandomAccessFile(lockFile, "rw");
        if (lockRaf == null) {
            return;
        }
        lockChannel = lockRaf.getChannel();
        if (lockChannel == null) {
            return;
        }
        // On a re-entrant call from the thread that already holds sLock, neither lock is taken and
        // cacheLock stays null, so unlock() on that instance only closes its own channel and file.
        if (!sLock.isHeldByCurrentThread()) {
            sLock.lock();
            FileLock tempLock = null;
            int i = 0;
            // Up to three attempts, with exceptions swallowed; if all three throw, i ends at 3
            // with tempLock still null and the failure branch below runs.
            while (i < MAX_LOCK_ATTEMPTS) {
                i++;
                try {
                    tempLock = lockChannel.lock();
                    if (tempLock == null) {
                        Thread.sleep(LOCK_WAIT_EACH_TIME);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            cacheLock = tempLock;
            // On failure, sLock and the opened file are released before throwing, so the caller
            // has nothing to unlock.
            if (cacheLock == null) {
                sLock.unlock();
                IOUtils.close(lockChannel);
                IOUtils.close(lockRaf);
                throw new IOException("unable to acquire file lock");
            }
        }
    }

    public void unlock() throws IOException {
        if (cacheLock != null) {
            try {
                // The file lock is released before sLock so that the next thread of this process
                // does not try to lock a file this process still holds.
                if (cacheLock.isValid()) {
                    cacheLock.release();
                }
            } catch (IOException e) {
                // ignored
            }
            try {
                sLock.unlock();
            } catch (IllegalMonitorStateException e) {
                // ignored
            }
        }
        // Closing runs even when no lock was taken, so every instance frees its file handle.
        IOUtils.close(lockChannel);
        IOUtils.close(lockRaf);
    }
}
