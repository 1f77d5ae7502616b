/*
 * Exposes NVSingleton's package-private factories through one lazily created INvProvider.
 * getNvService returns a shared service chosen by key, while getInstance(injector) delegates to
 * getInstanceByInjector, which builds a new service on each call. The provider keeps no state of
 * its own.
 */
package com.sankuai.meituan.kernel.net.singleton;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.kernel.net.INetInjector;

public class NVProviderSingleton {
    public static INvProvider getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static INvProvider instance = createInstance();

        private static INvProvider createInstance() {
            final INvProvider provider = new INvProvider() {
                @Override
                public NVNetworkService getNvService(String key) {
                    return NVSingleton.getInstance(key);
                }

                @Override
                public NVNetworkService getInstance(INetInjector injector) {
                    return NVSingleton.getInstanceByInjector(injector);
                }
            };
            return provider;
        }
    }
}
