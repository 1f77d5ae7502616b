/*
 * Redirects requests to a mock server in debug builds. intercept() passes each request on
 * unchanged unless NVGlobal.debug() is true and the mock flag is on. In that case NvMock first
 * rewrites the request against the shared mock URL. Switching mocking through mock() can also
 * point the debug tunnel at the mock IP on port 8000, or clear that address.
 */
package com.dianping.nvnetwork;

import rx.Observable;

public class RxNVNetworkMockInterceptor implements RxInterceptor {
    /**
     * Created lazily with double-checked locking. volatile keeps other threads from seeing a
     * partly built instance.
     */
    private static volatile RxNVNetworkMockInterceptor instance;
    private static String mockUrl = "http://appmock.example";
    private static final int TUNNEL_MOCK_PORT = 8000;
    boolean mock;

    public static RxNVNetworkMockInterceptor instance() {
        if (instance == null) {
            synchronized (RxNVNetworkMockInterceptor.class) {
                if (instance == null) {
                    instance = new RxNVNetworkMockInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        if (!NVGlobal.debug()) {
            return chain.proceed(request);
        }

        if (!mock) {
            return chain.proceed(request);
        } else {
            return chain.proceed(mockRequest(request));
        }
    }

    Request mockRequest(Request request) {
        return NvMock.mockRequest(request, mockUrl);
    }

    public void mock(boolean mock) {
        mock(mock, true);
    }

    public void mock(boolean mock, boolean isChangeShark) {
        // Acts only when the flag actually changes, so repeating the same value does not touch the
        // tunnel address.
        if (this.mock != mock) {
            this.mock = mock;
            if (isChangeShark) {
                if (mock) {
                    NVGlobal.debugTunnelAddress(NVGlobalConfig.instance().getTunnelMockIP(), TUNNEL_MOCK_PORT);
                } else {
                    NVGlobal.debugTunnelAddress(null, 0);
                }
            }
        }
    }

    /**
     * Writes a static field, so the URL applies to every instance, not just this one.
     */
    public void setMockUrl(String mockUrl) {
        RxNVNetworkMockInterceptor.mockUrl = mockUrl;
    }

    static String getMockUrl() {
        return mockUrl;
    }
}
