package com.meituan.android.common.unionid.oneid.cache;

/**
 * Receives the device's oneid; an empty string when none is known yet.
 */
public interface IOneIdCallback {
    void call(String oneId);
}
