package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Result of a verification, keyed by its request code.
 */
public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String data);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
