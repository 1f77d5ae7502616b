package com.meituan.android.yoda.plugins;

/**
 * Tells which server environment verification requests go to.
 */
public interface NetEnvHook {
    int getNetEnv();
}
