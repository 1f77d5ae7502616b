package com.meituan.android.yoda.config.launch;

/**
 * Launch settings a business may register for the verification pages.
 */
public interface ILaunchConfig {
}
