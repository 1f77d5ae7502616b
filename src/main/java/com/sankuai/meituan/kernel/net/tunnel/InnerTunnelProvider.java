/*
 * Process-wide holder for two tunnel interceptors, one for OkHttp chains and one RxInterceptor,
 * set and read through static accessors. Both start as null and are plain static fields with no
 * locking or volatile, so readers get null until a setter runs.
 */
package com.sankuai.meituan.kernel.net.tunnel;

import com.dianping.nvnetwork.RxInterceptor;

import okhttp3.Interceptor;

public class InnerTunnelProvider {
    private static Interceptor ok3InnerTunnelInterceptor;

    public static Interceptor getOk3InnerTunnelInterceptor() {
        return ok3InnerTunnelInterceptor;
    }

    public static void setOk3InnerTunnelInterceptor(Interceptor ok3InnerTunnelInterceptor) {
        InnerTunnelProvider.ok3InnerTunnelInterceptor = ok3InnerTunnelInterceptor;
    }

    private static RxInterceptor sharkInnerTunnelInterceptor;

    public static RxInterceptor getSharkInnerTunnelInterceptor() {
        return sharkInnerTunnelInterceptor;
    }

    public static void setSharkInnerTunnelInterceptor(RxInterceptor sharkInnerTunnelInterceptor) {
        InnerTunnelProvider.sharkInnerTunnelInterceptor = sharkInnerTunnelInterceptor;
    }
}
