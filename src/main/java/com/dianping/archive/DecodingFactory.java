package com.dianping.archive;

/**
 * Makes the model for an archived object's type hash (null for a type it doesn't know) and arrays
 * of it.
 */
public interface DecodingFactory<T> {
    T[] createArray(int size);

    T createInstance(int type);
}
