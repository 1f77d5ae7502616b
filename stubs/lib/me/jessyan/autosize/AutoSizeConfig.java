// Stand-in for the AndroidAutoSize library's me.jessyan.autosize.AutoSizeConfig.
package me.jessyan.autosize;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private onAdaptListener onAdaptListener;
    private boolean log;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        onAdaptListener = listener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public boolean isLog() {
        return log;
    }
}
