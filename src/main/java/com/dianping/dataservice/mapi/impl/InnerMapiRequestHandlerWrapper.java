/*
 * Adapts the network layer's FullRequestHandler callbacks back to a caller's RequestHandler typed
 * on the original MApiRequest. Each callback reports the stored mapiReq instead of the network
 * Request it receives, converts network Responses to MApiResponses via MAPIConverter, and times
 * its own step for optional logging. Finish and failure both drop the request from the
 * runningRequests map shared with the caller that built this wrapper. Failures first go through
 * the yoda interrupter and then the globally registered interrupters, any of which can take over
 * the callback.
 */
package com.dianping.dataservice.mapi.impl;

import android.os.SystemClock;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.interceptors.MapiInterceptorManager;
import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MAPIConverter;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求回调的包装器
 */
class InnerMapiRequestHandlerWrapper implements FullRequestHandler {
    // 原始mapi请求
    private final MApiRequest mapiReq;
    // 转化到android-network后的请求
    final Request nvReq;
    // 原始请求的handler
    private final RequestHandler<MApiRequest, MApiResponse> originalHandler;
    // 请求map
    protected final ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> runningRequests;
    // yoda中断拦截器
    private final MapiInterceptorManager.MapiResponseInterrupter yodaResponseInterrupter;
    /**
     * Handed to each interrupter along with the request, the handler and the converted response.
     */
    private final DefaultMApiService mapiService;

    public InnerMapiRequestHandlerWrapper(MApiRequest mapiReq, Request nvReq, RequestHandler<MApiRequest, MApiResponse> originalHandler, ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> runningRequests, DefaultMApiService mapiService, MapiInterceptorManager.MapiResponseInterrupter yodaResponseInterrupter) {
        this.mapiReq = mapiReq;
        this.nvReq = nvReq;
        this.originalHandler = originalHandler;
        this.runningRequests = runningRequests;
        this.mapiService = mapiService;
        this.yodaResponseInterrupter = yodaResponseInterrupter;
    }

    @Override
    public void onRequestStart(Request request) {
        // Start time from the monotonic clock in nanoseconds; the logged duration covers only the
        // dispatch to the caller's handler.
        long start = SystemClock.elapsedRealtimeNanos();
        // Start and progress events are optional: only handlers implementing FullRequestHandle
        // receive them, while plain RequestHandlers get just finish and failure.
        if (originalHandler instanceof FullRequestHandle) {
            ((FullRequestHandle) originalHandler).onRequestStart(mapiReq);
        }
        if (MapiConfig.get().isDisplayRequestLogs()) {
            LogUtils.logRequestStep("执行OnStart回调", request, SystemClock.elapsedRealtimeNanos() - start);
        }
    }

    @Override
    public void onRequestProgress(Request request, int current, int total) {
        long start = SystemClock.elapsedRealtimeNanos();
        if (originalHandler instanceof FullRequestHandle) {
            ((FullRequestHandle) originalHandler).onRequestProgress(mapiReq, current, total);
        }
        if (MapiConfig.get().isDisplayRequestLogs()) {
            // current * 100.f / total is computed in float, so 512 of 2048 bytes gives 25.0 before
            // formatting.
            LogUtils.logRequestStep("请求进度(" + LogUtils.formatPercent(current * 100.f / total) + "%)", request, SystemClock.elapsedRealtimeNanos() - start);
        }
    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        long start = SystemClock.elapsedRealtimeNanos();
        // A 401 response skips the caller's callback entirely, yet the request is still removed
        // from runningRequests below.
        if (response.statusCode() != 401) {
            if (originalHandler != null) {
                MApiResponse mapiResp = MAPIConverter.transferResponse(response);
                // The logged duration covers only the conversion, since it is measured before the
                // handler runs.
                if (MapiConfig.get().isDisplayRequestLogs()) {
                    LogUtils.logRequestStep("成功结果完成转换", request, SystemClock.elapsedRealtimeNanos() - start);
                }
                originalHandler.onRequestFinish(mapiReq, mapiResp);
            } else {
                Logan.w("mapi handler is null --> url: " + mapiReq.url(), 3);
            }
        }
        // 从请求map中移除当前请求
        runningRequests.remove(mapiReq);
        // Runs after the removal whatever the status and whether or not a handler existed, so the
        // end entry is logged even when no callback fired.
        if (MapiConfig.get().isDisplayRequestLogs()) {
            LogUtils.logRequestEnd("Success", request);
        }
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        long start = SystemClock.elapsedRealtimeNanos();
        if (response.statusCode() != 401) {
            if (originalHandler != null) {
                MApiResponse mapiResp = MAPIConverter.transferResponse(response);
                if (MapiConfig.get().isDisplayRequestLogs()) {
                    LogUtils.logRequestStep("失败结果完成转换", request, SystemClock.elapsedRealtimeNanos() - start);
                }
                // 检查yoda验证码拦截器
                boolean toYodaVerify = yodaResponseInterrupter.shouldInterruptMapiResponse(mapiService, mapiReq, originalHandler, mapiResp);
                // The registered interrupters are consulted only when the yoda interrupter
                // declined; the first one that returns true stops the scan, and null entries in
                // the list are skipped.
                if (!toYodaVerify) {
                    List<MapiInterceptorManager.MapiResponseInterrupter> interrupts = MapiInterceptorManager.instance().getMapiResponseInterrupters();
                    for (int index = 0; index < interrupts.size(); index++) {
                        MapiInterceptorManager.MapiResponseInterrupter interrupter = interrupts.get(index);
                        if (interrupter != null && interrupter.shouldInterruptMapiResponse(mapiService, mapiReq, originalHandler, mapiResp)) {
                            // Despite its yoda-specific name, the flag here means that any
                            // interrupter took over, which suppresses onRequestFailed below.
                            toYodaVerify = true;
                            break;
                        }
                    }
                }

                // 如果没有拦截器中断，则使用正常回调
                if (!toYodaVerify) {
                    // 返回正常的回调
                    originalHandler.onRequestFailed(mapiReq, mapiResp);
                }
            } else {
                Logan.w("mapi handler is null --> url: " + mapiReq.url(), 3);
            }
        }
        // 从请求map中移除当前请求
        runningRequests.remove(mapiReq);
        if (MapiConfig.get().isDisplayRequestLogs()) {
            LogUtils.logRequestEnd("Failed", request);
        }
    }
}
