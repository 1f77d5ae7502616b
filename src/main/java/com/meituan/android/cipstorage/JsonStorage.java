/*
 * Writes and reads one object value as a whole UTF-8 file at a given path. Writers take the shared
 * file write lock and readers take its read lock, so a read never sees a file that this class is
 * still rewriting. FileUtil deletions take the same write lock and so wait for both.
 */
package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The files that hold serialized object values, one per key, under the shared file lock.
 */
final class JsonStorage {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private JsonStorage() {
    }

    static boolean saveJsonSync(Context context, String filePath, String json) {
        if (filePath == null || json == null) {
            return false;
        }
        CIPConstant.fileLock.writeLock().lock();
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            // Missing parent folders are created; if that fails, nothing is written.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            // Opening the stream truncates any earlier contents of the file.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes(UTF8));
                return true;
            } catch (IOException e) {
                return false;
            }
        } finally {
            CIPConstant.fileLock.writeLock().unlock();
        }
    }

    static String loadJsonSync(Context context, String filePath) {
        if (filePath == null) {
            return null;
        }
        CIPConstant.fileLock.readLock().lock();
        try {
            File file = new File(filePath);
            if (!file.isFile()) {
                return null;
            }
            // The buffer is sized from the length seen under the lock. The loop keeps reading
            // because one read may return fewer bytes, and at end of stream only the bytes read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return new String(data, 0, off, UTF8);
            } catch (IOException e) {
                return null;
            }
        } finally {
            CIPConstant.fileLock.readLock().unlock();
        }
    }
}
