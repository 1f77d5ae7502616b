/*
 * Runs requests as Rx observables. The Builder gathers interceptors and a statistics switch from
 * an application context. The constructor adds the shared fork HTTP service and a new cache
 * service. exec() revises each request and returns an Observable whose subscribe logic is an
 * OnSubscribeWithCache built from those pieces, so no network work starts until it is subscribed.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.cache.RxDPNetworkCacheService;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.util.CompatibleRequestUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxNVNetworkService implements RxHttpService {
    private final List<RxInterceptor> interceptors;
    private boolean disableStatistics;
    private RxForkHttpService forkHttpService;
    private RxDPNetworkCacheService cacheService;
    private Context context;

    public RxNVNetworkService(Context context) {
        this(new RxNVNetworkService.Builder(context));
    }

    public RxNVNetworkService(Builder builder) {
        this.context = builder.context;
        // This is the builder's own list, not a copy, so interceptors added to the same builder
        // after construction also reach this service.
        interceptors = builder.interceptors;
        disableStatistics = builder.disableStatistics;
        forkHttpService = RxForkHttpService.instance(context);
        cacheService = new RxDPNetworkCacheService(context);
    }

    @Override
    public Observable<Response> exec(Request request) {
        // The revision runs as soon as exec() is called, not when the returned Observable is
        // subscribed.
        CompatibleRequestUtil.revise(request);
        return Observable.create(new OnSubscribeWithCache(request, forkHttpService, cacheService, interceptors, disableStatistics));
    }

    public RxCacheService cacheService() {
        return cacheService;
    }

    public static final class Builder {
        Context context;
        final List<RxInterceptor> interceptors = new ArrayList<>();
        boolean disableStatistics;

        public Builder(Context context) {
            // Keeps only the application context, so an Activity passed in is not held by the
            // service.
            this.context = context.getApplicationContext();
        }

        /**
         * Null interceptors are skipped. The others keep their order of addition.
         */
        public Builder addInterceptor(RxInterceptor interceptor) {
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        public Builder addInterceptor(List<RxInterceptor> interceptors) {
            if (interceptors != null) {
                this.interceptors.addAll(interceptors);
            }
            return this;
        }

        public Builder disableStatistics(boolean disableStatistics) {
            this.disableStatistics = disableStatistics;
            return this;
        }

        public RxNVNetworkService build() {
            return new RxNVNetworkService(this);
        }
    }
}
