/*
 * Callback reporting a result code, 0 for success or 1 for failure, along with a text result.
 */
package com.dianping.horaitv.utils.lannet.core;

/**
 * OnResultListener 结果回调
 */

public interface OnResultListener {
    int RESULT_SUCCESS = 0;
    int Result_FAIL = 1;

    void onResult(int code, String result);
}
