// Stand-in for the Yoda verification SDK's plugin hooks (com.meituan.android.yoda.plugins).
package com.meituan.android.yoda.plugins;

public interface NetEnvHook {
    int getNetEnv();
}
