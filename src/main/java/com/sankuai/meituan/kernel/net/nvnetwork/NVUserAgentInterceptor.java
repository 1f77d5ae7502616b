/*
 * Adds the configured User-Agent header to each outgoing request on the chain.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.singleton.Net3Config;

import rx.Observable;

public class NVUserAgentInterceptor implements RxInterceptor {

    private String mUserAgent = null;

    @Override
    public Observable<Response> intercept(final RxChain chain) {
        Request request = chain.request();
        // The Net3Config value is cached once non-empty; while it stays empty, each call asks
        // again and the request goes out without the header.
        if (TextUtils.isEmpty(mUserAgent)) {
            mUserAgent = Net3Config.userAgent();
        }
        if (!TextUtils.isEmpty(mUserAgent)) {
            request = request.newBuilder().addHeaders("User-Agent", mUserAgent).build();
        }
        return chain.proceed(request);
    }
}
