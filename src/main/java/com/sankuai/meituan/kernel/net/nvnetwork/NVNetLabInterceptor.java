/*
 * Applies a locally stored lab setting, read through the inherited NetLabCIPStorage methods, to
 * traffic on the chain: when the function is on, it either sends the stored value as the request's
 * User-Agent or replaces each response's status code with it.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.base.NetLabCIPStorage;

import rx.Observable;
import rx.functions.Func1;

public class NVNetLabInterceptor extends NetLabCIPStorage implements RxInterceptor {

    @Override
    public Observable<Response> intercept(final RxChain chain) {
        Request request = chain.request();
        int functionKey = getNetLabFunctionKey();
        final String functionValue = getNetLabFunctionValue();
        // When the function is off, the request passes through unchanged.
        if (isNetLabFunctionOpened(functionKey, functionValue)) {
            if (isLocalUAError(functionKey)) {
                request = request.newBuilder().addHeaders("User-Agent", functionValue).build();
            } else {
                // Override the response status code with the configured value
                return chain.proceed(request).map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response response) {
                        // Integer.valueOf parses the stored value, so in this branch it must be a
                        // decimal integer; for example "500" makes the response report 500.
                        return response.newBuilder().statusCode(Integer.valueOf(functionValue)).build();
                    }
                });
            }
        }
        return chain.proceed(request);
    }
}
