/*
 * Holds an interceptor slot by name. On every call it looks up the interceptor preset under that
 * name in the MapiInterceptorManager singleton and delegates to it, or passes the request through
 * unchanged when none is registered. Because the lookup happens per request, replacing the preset
 * takes effect on the next request.
 */
package com.dianping.dataservice.mapi.interceptors;

import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;

/**
 * 可使用该对象预留一个拦截器位置，使用名字来标记该拦截器，以便后续可以替换预留位置的拦截器
 */
class RxInterceptorPlaceholder implements RxInterceptor {

    private final String placeholderName;

    public RxInterceptorPlaceholder(String placeholderName) {
        this.placeholderName = placeholderName;
    }

    private RxInterceptor getInnerInterceptor() {
        return MapiInterceptorManager.instance().getPresetRxInterceptorByName(placeholderName);
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        RxInterceptor innerInterceptor = getInnerInterceptor();
        if (innerInterceptor != null) {
            return innerInterceptor.intercept(chain);
        } else {
            return chain.proceed(chain.request());
        }
    }
}
