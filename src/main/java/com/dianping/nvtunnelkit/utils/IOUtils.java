package com.dianping.nvtunnelkit.utils;

import com.dianping.nvtunnelkit.exception.DataSizeLimitException;

import java.nio.ByteBuffer;

public class IOUtils {

    /**
     * A buffer of exactly length bytes; a length above allowedSize (when allowedSize > 0) or below 0 is refused.
     */
    public static ByteBuffer allocateBuffer(int length, int allowedSize) throws DataSizeLimitException {
        if (length < 0 || (allowedSize > 0 && length > allowedSize)) {
            throw new DataSizeLimitException("buffer > " + allowedSize, length);
        }
        return ByteBuffer.allocate(length);
    }

    /**
     * Copies as many bytes as both sides allow from src to dst, advancing both positions.
     */
    public static int move(ByteBuffer src, ByteBuffer dst) {
        int count = Math.min(src.remaining(), dst.remaining());
        for (int i = 0; i < count; i++) {
            dst.put(src.get());
        }
        return count;
    }
}
