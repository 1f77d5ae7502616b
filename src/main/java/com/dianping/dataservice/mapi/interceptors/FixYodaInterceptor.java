/*
 * Strips yoda headers from a request that carries the marker header "x-mapi-yoda-clear" set to
 * "true", then passes the request on and logs when the raw result arrives.
 */
package com.dianping.dataservice.mapi.interceptors;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

class FixYodaInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(final RxChain chain) {
        Request request = chain.request();
        try {
            final HashMap<String, String> headers = request.headers();
            // The marker is removed too, so only requests flagged this way lose the yodaReady and
            // yodaVersion headers that MapiProtocolInterceptor may add.
            if (headers != null && "true".equals(headers.get("x-mapi-yoda-clear"))) {
                headers.remove("yodaReady");
                headers.remove("yodaVersion");
                headers.remove("x-mapi-yoda-clear");
                request = request.newBuilder().headers(headers).build();
            }
        } catch (Throwable e) {
            LogUtils.loge("failed.clear.yoda.header",
                    "[YODA-CLEAR] failed clear yoda header.", e, true);
            // Any failure while reading or rebuilding falls back to the request as received from
            // the chain.
            request = chain.request();
        }
        final Request finalReq = request;

        return chain.proceed(finalReq)
                .map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response response) {
                        if (MapiConfig.get().isDisplayRequestLogs()) {
                            // The cost is passed as zero because nothing is timed here; the
                            // response itself is returned untouched.
                            LogUtils.logRequestStep("收到原始请求结果", finalReq, 0L);
                        }
                        return response;
                    }
                });
    }
}
