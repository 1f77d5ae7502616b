package com.dianping.logreportswitcher.utils;

/**
 * The stored switch values, as the last config saved them.
 */
public class FileUtils {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return MemoryUtils.newInstance().getBooleanValue(key, defaultValue);
    }
}
