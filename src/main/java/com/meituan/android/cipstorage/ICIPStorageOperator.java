package com.meituan.android.cipstorage;

/**
 * The key-value operations of one channel and config, with asynchronous object access and change
 * listeners.
 */
interface ICIPStorageOperator extends IKVStorageOperator {
    <T> void setObjectAsync(String key, T value, ICIPSerializer<T> serializer, ICIPStorageHandleListener<T> observer);

    <T> void getObjectAsync(String key, ICIPSerializer<T> serializer, ICIPStorageHandleListener<T> observer);

    void registerOnCIPStorageListener(ICIPStorageChangeListener listener);

    void unregisterOnCIPStorageListener(ICIPStorageChangeListener listener);
}
