/*
 * Declares the typed key-value contract that a storage backend implements. It pairs a setter and a
 * getter for each primitive type, String, String set and byte array; each setter reports success
 * as a boolean, and each getter takes a default value from the caller. It also covers existence
 * checks, single and bulk removal, trim, sync, unload, a used-size query and a bulk read, and it
 * stores arbitrary objects through a caller-supplied ICIPSerializer.
 */
package com.meituan.android.cipstorage;

import java.util.Map;
import java.util.Set;

interface IKVStorageOperator {
    boolean setBoolean(String key, boolean value);

    boolean setInteger(String key, int value);

    boolean setLong(String key, long value);

    boolean setFloat(String key, float value);

    boolean setDouble(String key, double value);

    boolean setString(String key, String value);

    boolean setStringSet(String key, Set<String> value);

    boolean setBytes(String key, byte[] value);

    boolean getBoolean(String key, boolean defaultValue);

    int getInteger(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    double getDouble(String key, double defaultValue);

    String getString(String key, String defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    byte[] getBytes(String key, byte[] defaultValue);

    boolean isExist(String key);

    boolean remove(String key);

    boolean removeAll();

    void trim();

    /**
     * 保证所有写操作立即生效
     */
    void sync();

    /**
     * 存储器卸载逻辑
     */
    void unload();

    /**
     * Returns the used size of the backing KV file as a long, in a unit the implementation
     * decides.
     */
    long getKVFileUsedSize();

    /**
     * 获取所有数据
     *
     * @return 数据
     */
    Map<String, ?> getAll();

    /**
     * 存储数据
     *
     * @param key        数据key
     * @param value      数据value
     * @param serializer 数据序列化方式
     * @param <T>        数据类型
     * @return 是否存储成功
     */
    <T> boolean setObject(String key, T value, ICIPSerializer<T> serializer);

    /**
     * 获取数据
     *
     * @param key          数据名称
     * @param deSerializer 反序列化方式
     * @param <T>          数据类型
     * @return 读取到的数据
     */
    <T> T getObject(String key, ICIPSerializer<T> deSerializer);
}
