/*
 * Builds the network services behind the provider: two shared services chosen by key, and a fresh
 * service for each injector. Each holder class runs its createInstance on first access, so the
 * "nv" service with its full interceptor chain and the lighter "nvdefault" service are built
 * independently and only when requested. Every builder starts from the application in
 * NetAnalyseInfoSingleton and gets SharkWrapper's interceptors first; debug mode adds a net-lab
 * interceptor.
 */
package com.sankuai.meituan.kernel.net.singleton;

import android.app.Application;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVDefaultNetworkService.Builder;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mtretrofit.interceptors.NVCandyInterceptor;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.nvnetwork.NVApiAnalyzerInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVDNSInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVDevmodeHttpInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVDpMapiInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVDpMonitorInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVLastInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVNetLabInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVSimuNetTimeoutIntercceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NVUserAgentInterceptor;
import com.sankuai.meituan.kernel.net.nvnetwork.NvMetricxInterceptor;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.LogUtil;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

class NVSingleton {

    private NVSingleton() {

    }

    static final String NVNETWORK = "nv";

    static final String NVDEFAULT = "nvdefault";

    /**
     * A null key falls back to the default service, and "nv" and "nvdefault" select their holders.
     * Any other string throws IllegalArgumentException, so only the holder that matches the key is
     * initialised by this call.
     */
    static NVNetworkService getInstance(String key) {
        if (key != null) {
            switch (key) {
                case NVNETWORK:
                    return SingletonHolder.instance;
                case NVDEFAULT:
                    return DefaultSingletonHolder.instance;
                default:
                    throw new IllegalArgumentException("key: " + key + "not supported");
            }
        }
        return DefaultSingletonHolder.instance;
    }


    /**
     * Not cached: each call builds and returns a new service. A null injector yields only the
     * SharkWrapper interceptors, the debug interceptor if enabled, and the metrics interceptor
     * tagged "Custom".
     */
    static NVNetworkService getInstanceByInjector(INetInjector injector) {
        Application application = NetAnalyseInfoSingleton.getApplication();
        final Builder builder = new Builder(application);
        SharkWrapper.addInterceptorToBuilder(builder);
        // Here the net-lab interceptor goes before the injector's interceptors, whereas both
        // shared holders add it last.
        if (NetAnalyseInfoSingleton.enableDebug()) {
            builder.addRxInterceptor(new NVNetLabInterceptor());
        }
        //如果有外部接入的inceptor 需要先添加
        if (null != injector) {
            Object[] interceptors = injector.getRxInterceptors();
            if (null != interceptors) {
                for (Object interceptor : interceptors) {
                    // getRxInterceptors returns plain Objects, so entries that are null or not an
                    // RxInterceptor are skipped without error.
                    if (null != interceptor && interceptor instanceof RxInterceptor) {
                        builder.addRxInterceptor((RxInterceptor) interceptor);
                    }
                }
            }
            // Mock and statistics flags come from the injector only when one is given; otherwise
            // the builder keeps its own defaults.
            builder.enableMock(injector.enableMock()).disableStatistics(injector.disableStatistics());
        }
        builder.addRxInterceptor(new NvMetricxInterceptor("Custom"));
        // The risk interceptor needs all four conditions: an injector, its enableRisk flag, the
        // tunnel switch, and risk storage being available for the application. It is appended
        // after the metrics interceptor.
        if (null != injector && injector.enableRisk() && TunnelConfig.enableInjectorRisk() && StorageUtil.isRiskAvailable(application)) {
            builder.addRxInterceptor(new NVCandyInterceptor(application));
        }
        final NVNetworkService nvService = builder.build();
        return nvService;
    }

    private static class SingletonHolder {
        private static NVNetworkService instance = createInstance();

        private static NVNetworkService createInstance() {
            LogUtil.log("NVSingleton$SingletonHolder createInstance()");
            Application application = NetAnalyseInfoSingleton.getApplication();
            Builder builder = new Builder(application);
            SharkWrapper.addInterceptorToBuilder(builder);
            // Full chain for the "nv" key, in this order: monitoring, metrics tagged "nvnetwork",
            // dev mode, DNS, API analysis, user agent, mapi, candy, simulated timeout and a last
            // interceptor, with mock enabled. The analysis interceptor asks ApiAnalyzerSingleton
            // for its instance, so that holder is initialised here as well.
            builder.addRxInterceptor(new NVDpMonitorInterceptor())
                    .addRxInterceptor(new NvMetricxInterceptor("nvnetwork"))
                    .addRxInterceptor(new NVDevmodeHttpInterceptor())
                    .addRxInterceptor(new NVDNSInterceptor())
                    .addRxInterceptor(new NVApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getInstance(), false))
                    .addRxInterceptor(new NVUserAgentInterceptor())
                    .addRxInterceptor(new NVDpMapiInterceptor(application))
                    .addRxInterceptor(new com.sankuai.meituan.kernel.net.nvnetwork.NVCandyInterceptor(application))
                    .addRxInterceptor(new NVSimuNetTimeoutIntercceptor())
                    .addRxInterceptor(new NVLastInterceptor())
                    .enableMock(true);
            if (NetAnalyseInfoSingleton.enableDebug()) {
                builder.addRxInterceptor(new NVNetLabInterceptor());
            }

            final NVNetworkService nvService = builder.build();
            return nvService;
        }
    }

    private static class DefaultSingletonHolder {
        private static NVNetworkService instance = createInstance();

        private static NVNetworkService createInstance() {
            LogUtil.log("NVSingleton$DefaultSingletonHolder createInstance()");
            Application application = NetAnalyseInfoSingleton.getApplication();
            Builder builder = new Builder(application);
            SharkWrapper.addInterceptorToBuilder(builder);
            // The default chain keeps only monitoring and metrics tagged "defaultnvnetwork", so
            // requests made through "nvdefault" skip every other interceptor of the "nv" chain.
            builder.addRxInterceptor(new NVDpMonitorInterceptor())
                    .addRxInterceptor(new NvMetricxInterceptor("defaultnvnetwork"))
                    .enableMock(true);
            if (NetAnalyseInfoSingleton.enableDebug()) {
                builder.addRxInterceptor(new NVNetLabInterceptor());
            }
            final NVNetworkService nvService = builder.build();
            return nvService;
        }
    }
}
