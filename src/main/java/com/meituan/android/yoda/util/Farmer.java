package com.meituan.android.yoda.util;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

/**
 * Runs the SDK's network work off the main thread, one task after the other.
 */
public final class Farmer {
    private final ExecutorService mExecutor;

    private Farmer() {
        mExecutor = Jarvis.newSingleThreadExecutor("yoda-farmer");
    }

    public static Farmer born() {
        return new Farmer();
    }

    public void doNow(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
