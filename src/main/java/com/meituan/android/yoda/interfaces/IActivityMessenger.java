package com.meituan.android.yoda.interfaces;

/**
 * A party that takes messages from the verification activity.
 */
public interface IActivityMessenger {
}
