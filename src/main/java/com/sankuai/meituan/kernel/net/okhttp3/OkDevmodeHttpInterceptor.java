/*
 * In debug mode, replaces each request URL with the one given by the test-environment forwarding
 * rules, and registers a rules-change listener at construction. Otherwise requests pass through
 * unchanged.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.switchtestenv.DevOnekeySwitchTestEnv;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 调试模式下按测试环境转发规则替换请求 URL
 */
public class OkDevmodeHttpInterceptor implements Interceptor {

    public OkDevmodeHttpInterceptor(){
        // Debug is checked only here, so the listener is registered only if debug was on when this
        // interceptor was built.
        if (NetAnalyseInfoSingleton.enableDebug()){
            DevOnekeySwitchTestEnv.initForwardRulesChangeListener(NetAnalyseInfoSingleton.getApplication());
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request orignRequest = chain.request();
        Request request = orignRequest;
        if (NetAnalyseInfoSingleton.enableDebug()) {
            String apiString = orignRequest.url().url().toString();
            // Dev only
            String newApiString = DevOnekeySwitchTestEnv.getRuleUrl(NetAnalyseInfoSingleton.getApplication(), apiString);
            // A null or empty result leaves the original request in place.
            if (!TextUtils.isEmpty(newApiString)) {
                request = orignRequest.newBuilder().url(newApiString).build();
            }
        }
        return chain.proceed(request);
    }
}
