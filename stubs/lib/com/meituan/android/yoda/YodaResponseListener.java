// Stand-in for the Yoda verification SDK (com.meituan.android.yoda): result of a check.
package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String data);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
