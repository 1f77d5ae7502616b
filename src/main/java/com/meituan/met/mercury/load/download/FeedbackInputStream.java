/*
 * Passes reads through to the wrapped stream while keeping a running byte count. It reports that
 * count to a subclass hook after each successful buffered read, and signals end of stream through
 * a second hook.
 */
package com.meituan.met.mercury.load.download;

import android.support.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * description: 进度反馈inputStream
 */

abstract class FeedbackInputStream extends FilterInputStream {
    private long count;

    public FeedbackInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int byteCount) throws IOException {
        // FilterInputStream.read(byte[]) routes through this method, but single-byte read()
        // bypasses it and is not counted.
        int read = super.read(buffer, offset, byteCount);
        if (read != -1) {
            count += read;
            onReading(count);
        } else {
            // This fires on every read that returns -1, so it can fire more than once.
            onReadEnd();
        }
        return read;
    }

    abstract void onReading(long currentRead);

    abstract void onReadEnd();
}
