package com.dianping.sdk.pike;

import android.content.Context;

/**
 * Process-wide Pike settings: the app, its union id and the environment.
 */
public class PikeGlobal {
    private static Context context;
    private static int appId;
    private static UnionidCallback unionidCallback;
    private static boolean beta;

    public interface UnionidCallback {
        String unionid();
    }

    public static void init(Context ctx, int id, UnionidCallback callback) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
        unionidCallback = callback;
    }

    public static void setBeta(boolean isBeta) {
        beta = isBeta;
    }

    static int getAppId() {
        return appId;
    }

    static String unionid() {
        return unionidCallback == null ? "" : unionidCallback.unionid();
    }
}
