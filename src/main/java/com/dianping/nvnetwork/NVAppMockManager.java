package com.dianping.nvnetwork;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App-facing switch for request mocking. It drives RxNVNetworkMockInterceptor, which only acts
 * while NVGlobal.debug() is on.
 */
public class NVAppMockManager {

    public interface RegisterCallback {
        void failed(String errorMessage);

        void success();
    }

    private static final NVAppMockManager INSTANCE = new NVAppMockManager();

    public static NVAppMockManager instance() {
        return INSTANCE;
    }

    public void mock(boolean mock) {
        RxNVNetworkMockInterceptor.instance().mock(mock);
    }

    public void mock(boolean mock, boolean isChangeShark) {
        RxNVNetworkMockInterceptor.instance().mock(mock, isChangeShark);
    }

    public void setMockUrl(String mockUrl) {
        RxNVNetworkMockInterceptor.instance().setMockUrl(mockUrl);
    }

    /**
     * Registers this device with the mock server by a GET of the given URL, off the calling
     * thread. A 2xx answer is a success; anything else, or no answer, a failure.
     */
    public void registerMock(final String registerUrl, final RegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(registerUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        callback.success();
                    } else {
                        callback.failed("mock register failed: " + code);
                    }
                } catch (Exception e) {
                    callback.failed(String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "nv-mock-register").start();
    }
}
