/*
 * Lazily creates one RawCall.Factory that is shared by all callers. It prefers the factory
 * supplied by the loader environment. If that returns null, it builds its own OkHttp-backed
 * factory. Double-checked locking makes concurrent first calls agree on a single instance.
 */
package com.meituan.met.mercury.load.retrofit;

import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Call factory for Retrofit to perform network request
 */
public class DDCallFactory {

    /**
     * volatile makes a factory assigned inside the lock visible to threads that read it on the
     * unlocked fast path.
     */
    private static volatile RawCall.Factory sCallFactory;

    /**
     * Get Call factory
     *
     * @return Call factory
     */
    public static RawCall.Factory getInstance() {
        if (sCallFactory == null) {
            synchronized (DDCallFactory.class) {
                if (sCallFactory == null) {
                    sCallFactory = DDLoaderContext.getLoaderEnvironment().getCallFactory();
                }
                // The fallback runs only when the environment supplied no factory, and it is still
                // inside the lock, so only one fallback is built.
                if (sCallFactory == null) {
                    sCallFactory = createRawCallFactory();
                }
            }
        }
        return sCallFactory;
    }

    private static RawCall.Factory createRawCallFactory() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor is added before build so the client includes it; connect and read
        // timeouts are 20 seconds each.
        OkHttp3Wrapper.addInterceptorToBuilder(builder);
        OkHttpClient okhttpClient = builder.connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        return OkHttp3CallFactory.create(okhttpClient);

    }
}
