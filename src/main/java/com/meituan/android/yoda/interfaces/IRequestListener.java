package com.meituan.android.yoda.interfaces;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Answer of one verification request, keyed by its request code.
 */
public interface IRequestListener<T> {
    void onSuccess(String requestCode, @NonNull T result);

    void onError(String requestCode, @NonNull Error error);
}
