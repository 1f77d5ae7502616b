/*
 * Hands each request to one of two signing interceptors from external libraries, choosing per
 * request. The risk interceptor is used when the tunnel config enables it and storage reports it
 * available; otherwise the guard interceptor is used. Each interceptor is created lazily once and
 * shared across all instances through the static holder.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.content.Context;

import com.meituan.android.risk.mtretrofit.interceptors.Ok3CandyInterceptor;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class OkCandyWithMockInterceptor implements Interceptor {

    private final Context context;

    public OkCandyWithMockInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The choice is made again on every call, so a change in either condition affects later
        // requests without rebuilding the client.
        Interceptor interceptor = TunnelConfig.enableRisk()
                && StorageUtil.isRiskAvailable(context) ?
                CandyInterceptorHolder.getRiskInterceptor(context) :
                CandyInterceptorHolder.getMtGuardInterceptor(context);
        return interceptor.intercept(chain);
    }

    public static class CandyInterceptorHolder {
        private volatile static Interceptor mtguardInterceptor;
        private volatile static Interceptor riskInterceptor;


        private static Interceptor getRiskInterceptor(Context context) {
            // Double-checked locking: the volatile field makes the finished instance visible to
            // other threads, and the second null check inside the lock stops two threads from both
            // constructing one. Only the first caller's Context is kept.
            if (riskInterceptor == null) {
                synchronized (CandyInterceptorHolder.class) {
                    if (riskInterceptor == null) {
                        riskInterceptor = new Ok3CandyInterceptor(context);
                    }
                }
            }
            return riskInterceptor;
        }

        private static Interceptor getMtGuardInterceptor(Context context) {
            if (mtguardInterceptor == null) {
                synchronized (CandyInterceptorHolder.class) {
                    if (mtguardInterceptor == null) {
                        mtguardInterceptor = new com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor(context);
                    }
                }
            }
            return mtguardInterceptor;
        }
    }
}
