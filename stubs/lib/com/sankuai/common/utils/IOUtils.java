// Stand-in for com.sankuai.common.utils.IOUtils of the sankuai common utils library: quiet close.
package com.sankuai.common.utils;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
