/*
 * Lazily created singleton holding one Retrofit client for fetching the remote metrics
 * configuration. The client uses the fixed config base URL, the shared MetricsCallFactory and Gson
 * conversion into MetricsRemoteConfig. getConfig returns a Call that has not been executed; the
 * caller must execute or enqueue it.
 */
package com.meituan.metrics.net.retrofit;

import com.meituan.metrics.config.MetricsRemoteConfig;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.Map;

/**
 * 拉取配置 Api
 */

public class MetricsConfigRetrofit {

    // config url
    private static final String CONFIG_BASE_URL = "https://config-portal.example/";

    private Retrofit retrofit;

    private static volatile MetricsConfigRetrofit sInstance;

    public static MetricsConfigRetrofit getInstance() {
        if (sInstance == null) {
            synchronized (MetricsConfigRetrofit.class) {
                if (sInstance == null) {
                    sInstance = new MetricsConfigRetrofit();
                }
            }
        }
        return sInstance;
    }

    private MetricsConfigRetrofit() {
        // Built once per instance, so every config request shares this base URL, call factory and
        // converter.
        retrofit = new Retrofit.Builder()
                .baseUrl(CONFIG_BASE_URL)
                .callFactory(MetricsCallFactory.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Call<MetricsRemoteConfig> getConfig(Map<String, String> bodyMap) {
        // A service proxy is created on each call; bodyMap is handed to the service method
        // unchanged.
        MetricsConfigRetrofitService metricsConfigRetrofitService = retrofit.create
                (MetricsConfigRetrofitService.class);
        return metricsConfigRetrofitService.getConfig(bodyMap);
    }
}
