/*
 * Null-safe emptiness checks: null and zero-length sequences both count as empty.
 */
package com.dianping.nvtunnelkit.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
