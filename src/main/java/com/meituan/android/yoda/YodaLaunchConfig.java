package com.meituan.android.yoda;

import com.meituan.android.yoda.config.launch.ILaunchConfig;

/**
 * The launch settings used when no business registered its own.
 */
public final class YodaLaunchConfig implements ILaunchConfig {

    private YodaLaunchConfig() {
    }

    public static YodaLaunchConfig newInstance() {
        return new YodaLaunchConfig();
    }
}
