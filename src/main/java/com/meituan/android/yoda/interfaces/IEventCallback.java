/*
 * Callback that signals an event without passing any data.
 */
package com.meituan.android.yoda.interfaces;

public interface IEventCallback {
    void onEvent();
}
