package com.meituan.android.cipstorage;

/**
 * Result of an asynchronous object write or read.
 */
public interface ICIPStorageHandleListener<T> {
    void onSetFinish(boolean success, String channel, CIPStorageConfig config, String key);

    void onGetFinish(boolean success, String channel, CIPStorageConfig config, String key, T value);
}
