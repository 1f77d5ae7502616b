// Stand-in for MetricX's device facts (com.meituan.metrics.util.DeviceUtil): CPU cores, total memory
// and a device level made of the memory.
package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtil {
    private static final long MB = 1024L * 1024L;

    public enum Level {
        UN_KNOW(-1), LOW(0), MIDDLE(1), HIGH(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static int getNumOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Below 2 GB low, below 4 GB middle, else high; unknown when the memory can't be read.
     */
    public static Level getDeviceLevel(Context context) {
        long total = totalMemory(context);
        if (total <= 0) {
            return Level.UN_KNOW;
        }
        if (total < 2048 * MB) {
            return Level.LOW;
        }
        return total < 4096 * MB ? Level.MIDDLE : Level.HIGH;
    }

    /**
     * Total memory in MB, e.g. "2048MB"; "" when it can't be read.
     */
    public static String queryPhoneMemory(Context context) {
        long total = totalMemory(context);
        return total <= 0 ? "" : total / MB + "MB";
    }

    private static long totalMemory(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
