package com.meituan.android.cipstorage;

/**
 * Turns an object value into the string kept in its file, and back.
 */
public interface ICIPSerializer<T> {
    String serializeAsString(T value);

    T deserializeFromString(String str);
}
