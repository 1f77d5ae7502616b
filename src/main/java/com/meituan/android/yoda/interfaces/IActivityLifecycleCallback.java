package com.meituan.android.yoda.interfaces;

/**
 * A party that follows the lifecycle of the verification activity.
 */
public interface IActivityLifecycleCallback {
}
