/*
 * Callback that signals an event and passes it one value of type T.
 */
package com.meituan.android.yoda.interfaces;

public interface IEventParamCallback<T> {
    void onEvent(T param);
}
