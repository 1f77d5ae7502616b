/*
 * Closes a resource, ignoring a null argument and any exception that close throws.
 */
package com.meituan.android.risk.mapi.utils;

import java.io.Closeable;

public class IOUtils {
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
