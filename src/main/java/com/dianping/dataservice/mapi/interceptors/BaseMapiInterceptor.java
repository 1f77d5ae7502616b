/*
 * Wraps a request hook and a response hook into an RxJava interceptor, so subclasses only
 * transform values. The request hook runs before the chain proceeds. The response hook is mapped
 * over the observable that comes back downstream. Each hook is timed and logged when request
 * logging is enabled. A null from either hook is logged as a warning and replaced by the value
 * passed in, so the chain never receives null from a subclass.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;
import rx.functions.Func1;

abstract class BaseMapiInterceptor implements RxInterceptor {

    /**
     * Label put in front of every log line this base class writes for the subclass.
     */
    private final String interceptorName;

    public BaseMapiInterceptor(String interceptorName) {
        this.interceptorName = interceptorName;
    }

    @Override
    public Observable<Response> intercept(final RxChain chain) {
        final Request req = chain.request();

        // Uses the elapsed-realtime clock, which is monotonic, so the measured cost covers only
        // handleRequest and is not skewed by wall-clock changes.
        long startNanos = SystemClock.elapsedRealtimeNanos();
        Request request = handleRequest(req);
        final Request finalRequest;
        if (MapiConfig.get().isDisplayRequestLogs()) {
            long endNanos = SystemClock.elapsedRealtimeNanos();
            long costNanos = endNanos - startNanos;
            if (MapiConfig.get().isDisplayRequestLogs()) {
                LogUtils.logRequestStep(interceptorName + ": 请求处理完毕", req, costNanos);
            }
        }

        if (request == null) {
            LogUtils.logw(interceptorName + ": 返回的 Request 对象为空，请检查拦截器实现", true);
            finalRequest = req;
        } else {
            finalRequest = request;
        }

        return chain.proceed(finalRequest)
                .map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response response) {
                        long startNanos = SystemClock.elapsedRealtimeNanos();
                        Response resp = handleResponse(response);
                        if (MapiConfig.get().isDisplayRequestLogs()) {
                            long endNanos = SystemClock.elapsedRealtimeNanos();
                            long costNanos = endNanos - startNanos;
                            if (MapiConfig.get().isDisplayRequestLogs()) {
                                // Logs against req, the request as received from the chain, not
                                // the one handleRequest returned.
                                LogUtils.logRequestStep(interceptorName + ": 结果处理完毕", req, costNanos);
                            }
                        }

                        if (resp == null) {
                            LogUtils.logw(interceptorName + ": 返回的 Response 对象为空，请检查拦截器实现", true);
                            return response;
                        } else {
                            return resp;
                        }
                    }
                });
    }

    /**
     * A null return here does not fail the call; intercept falls back to the incoming value.
     */
    @NonNull
    abstract Request handleRequest(Request request);

    @NonNull
    abstract Response handleResponse(Response response);
}
