/*
 * Exposes OK3Singleton's OkHttp clients through one lazily created IOK3Provider: getClient looks
 * up a client by key, and getInstance(injector) passes the injector to
 * OK3Singleton.getInstanceByInjector. The provider holds no state of its own, and its holder class
 * builds it on the first getInstance call.
 */
package com.sankuai.meituan.kernel.net.singleton;

import com.sankuai.meituan.kernel.net.INetInjector;

import okhttp3.OkHttpClient;

public class OK3ProviderSingleton {
    public static IOK3Provider getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static IOK3Provider instance = createInstance();

        private static IOK3Provider createInstance() {
            final IOK3Provider provider = new IOK3Provider() {
                @Override
                public OkHttpClient getClient(String key) {
                    return OK3Singleton.getInstance(key);
                }

                @Override
                public OkHttpClient getInstance(INetInjector injector) {
                    return OK3Singleton.getInstanceByInjector(injector);
                }
            };
            return provider;
        }
    }
}
