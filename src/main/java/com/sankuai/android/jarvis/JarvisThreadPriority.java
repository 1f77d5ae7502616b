package com.sankuai.android.jarvis;

/**
 * Priority of a pool's threads, as android.os.Process thread priorities.
 */
public enum JarvisThreadPriority {
    PRIORITY_LOW(android.os.Process.THREAD_PRIORITY_BACKGROUND);

    final int osPriority;

    JarvisThreadPriority(int osPriority) {
        this.osPriority = osPriority;
    }
}
