// Stand-in for the Yoda verification SDK's plugin registry (com.meituan.android.yoda.plugins):
// keeps the hooks the app registers.
package com.meituan.android.yoda.plugins;

public class YodaPlugins {
    private static final YodaPlugins INSTANCE = new YodaPlugins();
    private volatile NetEnvHook netEnvHook;
    private volatile FingerPrintHook fingerPrintHook;

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerNetEnvHook(NetEnvHook hook) {
        netEnvHook = hook;
    }

    public void registerFingerPrintHook(FingerPrintHook hook) {
        fingerPrintHook = hook;
    }
}
