/*
 * Builds and hands out the OkHttp clients used by the network layer: five shared clients, each
 * kept in its own lazy holder class, plus a fresh client on each call for injector-based callers.
 * getInstance(String) maps a key to a holder, so a client is built the first time its key is
 * requested and reused after that. Each client starts from a base builder, most also get HTTP DNS
 * settings, and then each gets its own ordered interceptor list. The order matters because OkHttp
 * runs application interceptors in list order, with index 0 outermost.
 */
package com.sankuai.meituan.kernel.net.singleton;

import android.app.Application;
import android.util.Log;

import com.meituan.android.risk.mtretrofit.interceptors.Ok3CandyInterceptor;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.WebSocketInjector;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.httpDns.Http3DnsConfig;
import com.sankuai.meituan.kernel.net.okhttp3.OkApiAnalyzerInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkAppMockInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkCandyWithMockInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDNSInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDevmodeHttpInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDpMonitorInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDpNetExceptionMonitorInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkInnerTunnelChangeInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkLastInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkMetricxInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkNetLabInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkSimuNetTimeoutIntercceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkTraceIdInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkUserAgentInterceptor;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.LogUtil;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import okhttp3.OkHttpClient;

/**
 * .api 是公共底层 okhttp 实例（不传 key 时也返回它）
 */
class OK3Singleton {
    /**
     * Keys accepted by getInstance(String). Matching uses equals, so the keys are case-sensitive.
     */
    static final String ANALYSER = "analyser";
    static final String API = "api";
    static final String STATISTICS = "statistics";
    static final String UUID = "uuid";
    static final String OKDEFAULT = "okdefault";

    private OK3Singleton() {
    }

    /**
     * Holder idiom: the JVM runs the static block once, on first access to instance, and class
     * initialization is thread-safe, so the client is built lazily without locks. If
     * createInstance throws, the class fails to initialize and every later access fails as well.
     */
    private static class APISingletonHolder {
        private static OkHttpClient instance;

        static {
            instance = createInstance();
        }

        private static OkHttpClient createInstance() {
            LogUtil.log("OK3Singleton$APISingletonHolder createInstance()");
            Application application = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = Http3DnsConfig.configureHttpDns(OkHttp3Builder.createBuilder(), application);
            // These are inserted at fixed indexes so they run before anything the base builder or
            // the HTTP DNS setup already put in the list. Their order is exception monitor, then
            // monitor, then metrics.
            builder.interceptors().add(0, new OkDpNetExceptionMonitorInterceptor());
            builder.interceptors().add(1, new OkDpMonitorInterceptor());
            builder.interceptors().add(2, new OkMetricxInterceptor("okhttp"));
            // These are appended after the three above, so the chain runs devmode, simulated
            // timeout, mock, DNS, trace id, analyzer, user agent, candy, last, then tunnel change.
            builder.addInterceptor(new OkDevmodeHttpInterceptor());
            builder.addInterceptor(new OkSimuNetTimeoutIntercceptor(application));
            builder.addInterceptor(new OkAppMockInterceptor());
            builder.addInterceptor(new OkDNSInterceptor());
            builder.addInterceptor(new OkTraceIdInterceptor());
            builder.addInterceptor(new OkApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getInstance()))
                    .addInterceptor(new OkUserAgentInterceptor())
                    .addInterceptor(new OkCandyWithMockInterceptor(application));
            builder.addInterceptor(new OkLastInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());

            // The debug flag is read once, when the client is built, so turning debug on later
            // does not add this interceptor to an existing client.
            if (NetAnalyseInfoSingleton.enableDebug()) {
                builder.addInterceptor(new OkNetLabInterceptor());
            }

            return builder.build();
        }
    }

    /**
     * Lighter client for the okdefault key: metrics first, then trace id, mock and tunnel change.
     * It has none of the monitor, DNS, analyzer, user agent or candy interceptors.
     */
    private static class DefaultSingletonHolder {
        private static OkHttpClient instance;

        static {
            instance = createInstance();
        }

        private static OkHttpClient createInstance() {
            LogUtil.log("OK3Singleton$DefaultSingletonHolder createInstance()");
            Application application = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = Http3DnsConfig.configureHttpDns(OkHttp3Builder.createBuilder(), application);
            builder.interceptors().add(0, new OkMetricxInterceptor("defaultokhttp"));
            builder.addInterceptor(new OkTraceIdInterceptor());
            builder.addInterceptor(new OkAppMockInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            return builder.build();
        }
    }


    private static class StatisticsSingletonHolder {
        private static OkHttpClient instance;

        static {
            instance = createInstance();
        }

        private static OkHttpClient createInstance() {
            // Unlike the other holders, this client skips HTTP DNS configuration.
            // interceptors().add without an index appends, just as addInterceptor does.
            OkHttpClient.Builder builder = OkHttp3Builder.createBuilder();
            builder.interceptors().add(new OkAppMockInterceptor());
            return builder.build();
        }
    }

    private static class UUIDSingletonHolder {
        private static OkHttpClient instance;

        static {
            instance = createInstance();
        }

        /**
         * Same interceptors as the API client except metrics, but here the debug-only net lab
         * interceptor sits before DNS instead of at the end.
         */
        private static OkHttpClient createInstance() {
            Application application = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = Http3DnsConfig.configureHttpDns(OkHttp3Builder.createBuilder(), application);
            builder.interceptors().add(0, new OkDpNetExceptionMonitorInterceptor());
            builder.interceptors().add(1, new OkDpMonitorInterceptor());
            builder.addInterceptor(new OkDevmodeHttpInterceptor());
            builder.addInterceptor(new OkSimuNetTimeoutIntercceptor(application));
            builder.addInterceptor(new OkAppMockInterceptor());
            if (NetAnalyseInfoSingleton.enableDebug()) {
                builder.addInterceptor(new OkNetLabInterceptor());
            }
            builder.addInterceptor(new OkDNSInterceptor());
            builder.addInterceptor(new OkApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getInstance()))
                    .addInterceptor(new OkUserAgentInterceptor())
                    .addInterceptor(new OkCandyWithMockInterceptor(application));
            builder.addInterceptor(new OkLastInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            return builder.build();
        }
    }

    private static class AnalyseSingletonHolder {
        private static OkHttpClient instance;

        static {
            instance = createInstance();
        }

        private static OkHttpClient createInstance() {
            Application application = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = Http3DnsConfig.configureHttpDns(OkHttp3Builder.createBuilder(), application);
            builder.interceptors().add(0, new OkDpNetExceptionMonitorInterceptor());
            builder.interceptors().add(1, new OkDpMonitorInterceptor());
            builder.addInterceptor(new OkDNSInterceptor());
            builder.addInterceptor(new OkApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getInstance()));
            builder.addInterceptor(new OkUserAgentInterceptor());
            // This is a different Ok3CandyInterceptor class from the one imported for
            // getInstanceByInjector, hence the fully qualified name. This client also has no mock,
            // devmode or timeout-simulation interceptors.
            builder.addInterceptor(new com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor(application));
            builder.addInterceptor(new OkLastInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            return builder.build();
        }
    }

    /**
     * Default client. Reading the field triggers the API holder's one-time build.
     */
    static OkHttpClient getInstance() {
        return APISingletonHolder.instance;
    }

    /**
     * 获取okhttp3通道
     *
     * @param key null 或者 ANALYSER 或者其他
     */
    static OkHttpClient getInstance(String key) {
        // A null key falls back to the API client, so getInstance(null) and getInstance(API)
        // return the same object. Example: getInstance("uuid") passes three checks, matches the
        // fourth and returns the UUID client. Only the holder that is reached gets initialized.
        if (key == null) {
            return getInstance();
        }

        if (key.equals(OKDEFAULT)) {
            return DefaultSingletonHolder.instance;
        }

        if (key.equals(STATISTICS)) {
            return StatisticsSingletonHolder.instance;
        }

        if (key.equals(ANALYSER)) {
            return AnalyseSingletonHolder.instance;
        }

        if (key.equals(UUID)) {
            return UUIDSingletonHolder.instance;
        }

        if (key.equals(API)) {
            return APISingletonHolder.instance;
        }

        // Any other key is rejected here, including an empty string or a known key in different
        // case.
        throw new IllegalArgumentException("key: " + key + "not supported");
    }

    /**
     * 每次调用这个方法会创建一个新的实例
     * <p>
     * 传入 WebSocketInjector 时不添加 OkInnerTunnelChangeInterceptor
     */
    static OkHttpClient getInstanceByInjector(INetInjector injector) {

        // Not cached: each call builds and returns a separate client, so callers that want reuse
        // must keep it.
        Application application = NetAnalyseInfoSingleton.getApplication();
        //1.添加 OkHttp3Wrapper 拦截器
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttp3Wrapper.addInterceptorToBuilder(builder);
        // The returned builder is kept because configureHttpDns may hand back a different builder
        // than the one it received.
        builder = Http3DnsConfig.configureHttpDns(builder, application);

        //2.配置OkHttp.Builder
        if (null != injector) {
            // Injector failures are logged and swallowed. The build goes on with whatever the
            // injector set before it threw.
            try {
                injector.onOkHttpBuild(builder);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.log("inject OkHttp3 Builder exception. " + Log.getStackTraceString(e));
            }
        }
        //3.添加内置拦截器
        builder.interceptors().add(0, new OkMetricxInterceptor("Custom"));//第一个
        // The line above inserts metrics at index 0 after the injector has run, so metrics wraps
        // every interceptor the wrapper or the injector added. Trace id and mock are appended
        // after those.
        builder.addInterceptor(new OkTraceIdInterceptor());
        builder.addInterceptor(new OkAppMockInterceptor());
        // The risk interceptor needs all four conditions: a non-null injector, the injector opting
        // in, the remote enableInjectorRisk switch (false until the common config loads), and risk
        // storage being available.
        if (injector != null && injector.enableRisk()
                && TunnelConfig.enableInjectorRisk()
                && StorageUtil.isRiskAvailable(application)) {
            builder.addInterceptor(new Ok3CandyInterceptor(application));
        }
        // A null injector is not a WebSocketInjector, so a client built with no injector still
        // gets the tunnel change interceptor.
        if (!(injector instanceof WebSocketInjector)) {
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
        }
        return builder.build();
    }

}
