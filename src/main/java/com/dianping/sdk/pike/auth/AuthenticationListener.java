package com.dianping.sdk.pike.auth;

import java.util.Map;

/**
 * Told whether the push server accepted the client's login.
 */
public interface AuthenticationListener {
    void onAuthSuccess(Map<String, String> info);

    void onAuthFailure(int errorCode, String errorMessage);
}
