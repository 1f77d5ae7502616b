package com.dianping.sdk.pike;

/**
 * Result of one Pike operation.
 */
public interface CommonCallback {

    void onSuccess(String message);

    void onFailed(int code, String message);
}
