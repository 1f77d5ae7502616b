package com.meituan.android.cipstorage;

/**
 * Told on the main thread after a key of a channel changed or the channel was cleared.
 */
public interface ICIPStorageChangeListener {
    void onStorageChanged(String channel, CIPStorageConfig config, String key);

    void onAllRemoved(String channel, CIPStorageConfig config);
}
