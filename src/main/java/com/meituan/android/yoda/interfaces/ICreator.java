package com.meituan.android.yoda.interfaces;

/**
 * Creates a verification page on demand, with the tag it is shown under and its verify type.
 */
public interface ICreator<T> {
    T getTarget();

    String getTag();

    int getType();
}
