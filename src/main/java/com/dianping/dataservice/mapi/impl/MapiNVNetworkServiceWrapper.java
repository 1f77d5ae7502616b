/*
 * Wraps an NVDefaultNetworkService so a request can deliver its callbacks on a caller-chosen Rx
 * scheduler, alongside plain async and blocking pass-through calls. Scheduled requests are
 * recorded in a static map keyed by reqId, holding a subscriber that carries the handler and
 * target scheduler. A static pipeline reads progress events from RxBus, finds the record by
 * request id and forwards progress to FullRequestHandler instances on that request's scheduler.
 * Records are removed on response, on error or on abort, and progress for that request then stops.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.dataservice.mapi.utils.ThreadScheduler;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.TNCode;
import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.RxBus;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MapiNVNetworkServiceWrapper {
    private static final String TAG = "MAPI-SDK";
    private final NVDefaultNetworkService service;

    /**
     * Shared by every wrapper instance; an entry lives from just after subscription until onNext,
     * onError or abort removes it, and its presence is what marks a reqId as busy.
     */
    private static final ConcurrentHashMap<String, RespSubscriber> sRequestsRecords = new ConcurrentHashMap<>();
    /**
     * Single-thread executor, so progress events are looked up one at a time in arrival order.
     */
    private static final Scheduler progressHandlerScheduler = Schedulers.from(
            Jarvis.newSingleThreadExecutor("mapi-progress-dispatcher"));
    /**
     * Every scheduler-bound request is subscribed on this one thread before results hop to the
     * caller's scheduler.
     */
    private static final Scheduler mapiQueueScheduler = Schedulers.from(
            Jarvis.newSingleThreadExecutor("mapi-sdk-exec-thread"));

    static {
        // Runs once when the class loads, so one progress pipeline serves all instances;
        // backpressure buffering keeps bursts of events from being dropped.
        RxBus.getDefault().toObserverable(RxDefaultHttpService.Progress.class)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(progressHandlerScheduler)
                .flatMap(new Func1<RxDefaultHttpService.Progress, Observable<ProgressCallback>>() {
                    @Override
                    public Observable<ProgressCallback> call(final RxDefaultHttpService.Progress progress) {
                        // Null when the request finished, was aborted, or was started through exec
                        // rather than execWithScheduler.
                        RespSubscriber subscriber = sRequestsRecords.get(progress.requestId());
                        if (subscriber != null &&
                                subscriber.handler instanceof FullRequestHandler &&
                                subscriber.scheduler != null) {
                            ProgressCallback callback = new ProgressCallback(
                                    (FullRequestHandler) subscriber.handler,
                                    subscriber.request,
                                    progress.total(),
                                    progress.count()
                            );
                            // Switches to the request's own scheduler so progress reaches the
                            // handler on the same thread as its start and finish callbacks.
                            return Observable
                                    .just(callback)
                                    .observeOn(subscriber.scheduler);
                        } else {
                            // A callback with null handler and request does nothing in invoke, so
                            // unmatched events are consumed silently.
                            return Observable.just(new ProgressCallback(null, null, 0, 0));
                        }
                    }
                }).subscribe(new Subscriber<ProgressCallback>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // After onError this subscriber receives no further events, so progress
                        // dispatch ends for every request once this runs.
                        LogUtils.loge("failed.handle.request.progress",
                                "Handle request progress error.",
                                throwable,
                                true);
                    }

                    @Override
                    public void onNext(ProgressCallback progressCallback) {
                        progressCallback.invoke();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }

    public MapiNVNetworkServiceWrapper(final NVDefaultNetworkService service) {
        this.service = service;
    }

    /**
     * A null or main-thread scheduler falls back to exec; otherwise a reqId already in the map is
     * refused with a warning and nothing is sent.
     */
    void execWithScheduler(final Request request, final RequestHandler handler, final Scheduler scheduler) {
        if (scheduler == AndroidSchedulers.mainThread() || scheduler == null) {
            exec(request, handler);
        } else if (!sRequestsRecords.containsKey(request.reqId())) {
            if (MapiConfig.get().isDisplayRequestLogs()) {
                LogUtils.logRequestStart("SchedulerExec", request);
            }
            if (handler instanceof FullRequestHandler) {
                // onRequestStart is posted to the target scheduler before the network call is
                // made.
                ThreadScheduler.runOnGivenScheduler(scheduler, new Runnable() {
                    @Override
                    public void run() {
                        ((FullRequestHandler) handler).onRequestStart(request);
                    }
                });
            }
            Observable<Response> reqObservable = service.exec(request);
            RespSubscriber subscriber = new RespSubscriber(request, handler, scheduler);
            // The subscription is kept on the subscriber so abort can cancel the network
            // observable as well as the subscriber.
            subscriber.subscription = reqObservable.subscribeOn(mapiQueueScheduler)
                    .observeOn(scheduler)
                    .subscribe(subscriber);
            // Progress lookups and the duplicate check both depend on this entry.
            sRequestsRecords.put(request.reqId(), subscriber);
        } else {
            LogUtils.logw("cannot exec duplicate request (same instance)", true);
        }
    }

    /**
     * Hands the handler straight to the service; nothing is recorded, so this wrapper neither
     * routes progress nor cancels subscriptions for such requests.
     */
    void exec(final Request request, final RequestHandler handler) {
        if (MapiConfig.get().isDisplayRequestLogs()) {
            LogUtils.logRequestStart("Exec", request);
        }
        service.exec(request, handler);
    }

    /**
     * Blocks the calling thread and returns whatever the service returns.
     */
    Response execSync(final Request request) {
        if (MapiConfig.get().isDisplayRequestLogs()) {
            LogUtils.logRequestStart("SyncExec", request);
        }
        return service.execSync(request);
    }

    void abort(final Request request) {
        // The service is told to abort even when request is null; only the local cleanup is
        // skipped for null.
        service.abort(request);
        if (request != null) {
            try {
                RespSubscriber subscriber = sRequestsRecords.remove(request.reqId());
                if (subscriber != null) {
                    // Both the subscriber and its stored subscription are unsubscribed, and the
                    // handler reference is cleared; any failure here is logged rather than thrown.
                    subscriber.unsubscribe();
                    if (subscriber.subscription != null) {
                        subscriber.subscription.unsubscribe();
                    }
                    subscriber.handler = null;
                }
            } catch (Throwable t) {
                LogUtils.loge("failed.abort.request", "Failed abort request: " + request.url(), t, true);
            }
        }
    }

    RxCacheService cacheService() {
        return service.cacheService();
    }

    /**
     * Per-request state linking the Rx result back to the caller's handler, request and scheduler.
     */
    private static class RespSubscriber extends Subscriber<Response> {
        private RequestHandler handler;
        private final Request request;
        private final Scheduler scheduler;
        private Subscription subscription;

        public RespSubscriber(Request request, RequestHandler handler, Scheduler scheduler) {
            this.handler = handler;
            this.request = request;
            this.scheduler = scheduler;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable t) {
            // The entry is removed first so progress routing stops and the reqId can be used
            // again. TUNNEL_CODE_ERROR_INNER marks failures raised inside the pipeline, not by the server.
            sRequestsRecords.remove(request.reqId());
            // No server response exists here, so a synthetic one carries the throwable for the
            // handler.
            Response lastResp = new Response.Builder()
                    .statusCode(TNCode.TUNNEL_CODE_ERROR_INNER)
                    .error(t)
                    .build();
            handler.onRequestFailed(request, lastResp);
            LogUtils.loge("mapi.met.inner.error",
                    "Met inner error: " + request.url(),
                    t,
                    true);
        }

        @Override
        public void onNext(Response response) {
            // Removed before the handler runs so the reqId can be reused even if the callback
            // throws.
            sRequestsRecords.remove(request.reqId());
            try {
                // isSuccess picks finish or failed; any exception from the handler is logged and
                // not passed back into the Rx chain.
                if (response.isSuccess()) {
                    handler.onRequestFinish(request, response);
                } else {
                    handler.onRequestFailed(request, response);
                }
            } catch (Exception e) {
                LogUtils.loge(
                        "mapi.handle.req.finish.error",
                        "Handle request callback failed: " + request.url(),
                        e,
                        true);
            }
        }
    }

    /**
     * Snapshot of one progress event plus its target handler, built on the progress thread and
     * invoked on the request's scheduler.
     */
    private static class ProgressCallback {
        FullRequestHandler handler;
        Request request;
        int total;
        int progress;

        private ProgressCallback(
                FullRequestHandler handler,
                Request request,
                int total,
                int progress) {
            this.handler = handler;
            this.request = request;
            this.total = total;
            this.progress = progress;
        }

        private void invoke() {
            if (handler != null && request != null) {
                // Count is passed before total: an event with total 100 and count 40 becomes
                // onRequestProgress(request, 40, 100).
                handler.onRequestProgress(request, progress, total);
            }
        }
    }
}
