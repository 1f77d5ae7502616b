package com.meituan.android.yoda.plugins;

/**
 * Keeps the hooks the host app registers. A change of the net env hook is passed on to the
 * registered listener, so the network layer can follow the new environment.
 */
public class YodaPlugins {
    private static final YodaPlugins INSTANCE = new YodaPlugins();
    private volatile NetEnvHook netEnvHook;
    private volatile FingerPrintHook fingerPrintHook;
    private volatile NetEnvChangeListener netEnvChangeListener;

    public interface NetEnvChangeListener {
        void onNetEnvChanged();
    }

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerNetEnvHook(NetEnvHook hook) {
        netEnvHook = hook;
        notifyNetEnvChanged();
    }

    public void unRegisterNetEnvHook() {
        netEnvHook = null;
        notifyNetEnvChanged();
    }

    public void registerFingerPrintHook(FingerPrintHook hook) {
        fingerPrintHook = hook;
    }

    public void registerNetEnvChangeListener(NetEnvChangeListener listener) {
        netEnvChangeListener = listener;
    }

    private void notifyNetEnvChanged() {
        NetEnvChangeListener listener = netEnvChangeListener;
        if (listener != null) {
            listener.onNetEnvChanged();
        }
    }
}
