/*
 * Each Chain holds an index into the interceptor list. proceed hands the next interceptor a new
 * chain one step further on, and past the last one it calls send. send applies NVGlobal's debug
 * settings and then RxDefaultHttpService. The asynchronous exec records its subscription under the
 * request's reqId so that abort can cancel it. execSync blocks for the first response and turns
 * any error into an error response.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a request through its interceptors, in the order they were added, and then over HTTP.
 */
public class NVDefaultNetworkService {

    /**
     * The builder's list is copied, so interceptors added to the builder after build do not reach
     * this service.
     */
    private final List<RxInterceptor> interceptors;
    private final RxDefaultHttpService httpService;
    private final Random random = new Random();
    /**
     * Only requests started by the asynchronous exec are here. An entry leaves on a response, on
     * an error or through abort.
     */
    private final ConcurrentHashMap<String, Subscription> running = new ConcurrentHashMap<>();

    NVDefaultNetworkService(Builder builder) {
        this.interceptors = new ArrayList<>(builder.interceptors);
        this.httpService = new RxDefaultHttpService(builder.context);
    }

    public Observable<Response> exec(Request request) {
        // The chain starts at index 0. Nothing is sent until the returned observable is
        // subscribed.
        return new Chain(0, request).proceed(request);
    }

    /**
     * Runs the request off the main thread and calls the handler back on the main thread: finish
     * for a successful response, failed otherwise.
     */
    public void exec(final Request request, final RequestHandler handler) {
        // onRequestStart runs on the caller's thread, before the subscription starts.
        if (handler instanceof FullRequestHandler) {
            ((FullRequestHandler) handler).onRequestStart(request);
        }
        Subscription subscription = exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        running.remove(request.reqId());
                        // An error becomes a response with TUNNEL_CODE_ERROR_INNER that carries
                        // the throwable, so the handler always gets a Response.
                        handler.onRequestFailed(request, new Response.Builder().statusCode(TNCode.TUNNEL_CODE_ERROR_INNER).error(e).build());
                    }

                    @Override
                    public void onNext(Response response) {
                        running.remove(request.reqId());
                        // A response that is not a success also goes to onRequestFailed, not only
                        // errors.
                        if (response.isSuccess()) {
                            handler.onRequestFinish(request, response);
                        } else {
                            handler.onRequestFailed(request, response);
                        }
                    }
                });
        // Only a subscription that is still active is recorded. A request with the same reqId
        // replaces the earlier entry, so abort then cancels only the latest one.
        if (!subscription.isUnsubscribed()) {
            running.put(request.reqId(), subscription);
        }
    }

    public Response execSync(Request request) {
        try {
            // This blocks the calling thread. If the observable ends without a response, first
            // throws, and the catch below returns an error response.
            return exec(request).toBlocking().first();
        } catch (Exception e) {
            return new Response.Builder().statusCode(TNCode.TUNNEL_CODE_ERROR_INNER).error(e).build();
        }
    }

    public void abort(Request request) {
        if (request == null) {
            return;
        }
        // Removing the entry makes a second abort of the same request, or of an unknown reqId, do
        // nothing.
        Subscription subscription = running.remove(request.reqId());
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Closes the pooled connections, so the next requests look their hosts up again.
     */
    public void resetLocalDns() {
        httpService.resetLocalDns();
    }

    /**
     * The HTTP leg with the debug settings of NVGlobal: a forced tunnel other than HTTP has no
     * leg here and fails; otherwise the given share of requests fails, and each waits the delay.
     */
    private Observable<Response> send(Request request) {
        // -1 means no tunnel is forced.
        int tunnel = NVGlobal.forceTunnel();
        if (tunnel != -1 && tunnel != Response.TUNNEL_HTTP) {
            return Observable.just(new Response.Builder().statusCode(TNCode.TUNNEL_CODE_ERROR_INNER)
                    .error(new IOException("no tunnel " + tunnel)).build());
        }
        // nextInt(100) gives 0 to 99, so a percent of 30 fails the values 0 to 29, about 30% of
        // requests. 0 never fails, and 100 always fails.
        if (random.nextInt(100) < NVGlobal.debugErrorPercent()) {
            return Observable.just(new Response.Builder().statusCode(TNCode.TUNNEL_CODE_ERROR_INNER)
                    .error(new IOException("debug error")).tunnel(Response.TUNNEL_HTTP).build());
        }
        Observable<Response> response = httpService.exec(request);
        int delay = NVGlobal.debugDelay();
        // delaySubscription holds back the start of the HTTP call itself: a delay of 2000 sends
        // the request two seconds after subscription.
        return delay > 0 ? response.delaySubscription(delay, TimeUnit.MILLISECONDS) : response;
    }

    /**
     * The plain HTTP leg keeps no response cache.
     */
    public RxCacheService cacheService() {
        // Callers must check for null here.
        return null;
    }

    /**
     * A chain never changes. proceed builds a new chain instead of moving this one forward, so an
     * interceptor that calls proceed twice runs the rest of the chain twice, each time from the
     * next interceptor.
     */
    private class Chain implements RxInterceptor.RxChain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Observable<Response> proceed(Request request) {
            // With two interceptors: chain 0 gives interceptor 0 chain 1, chain 1 gives
            // interceptor 1 chain 2, and chain 2 calls send.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new Chain(index + 1, request));
            }
            return send(request);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Interceptors run in the order they are added.
         */
        private final List<RxInterceptor> interceptors = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
