package com.dianping.nvnetwork;

import rx.Observable;

/**
 * One link of the request chain: it may rewrite the request, hand it on with proceed, and map
 * the response that comes back.
 */
public interface RxInterceptor {
    Observable<Response> intercept(RxChain chain);

    interface RxChain {
        Request request();

        Observable<Response> proceed(Request request);
    }
}
