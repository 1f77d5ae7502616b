/*
 * Stands in as a cache that never stores or returns anything: exec and abort do nothing, execSync
 * yields null, and touch and put report false. Remove and clear are still forwarded to a wrapped
 * RxCacheService, so entries already held there can be evicted.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.utils.MAPIConverter;
import com.dianping.nvnetwork.cache.RxCacheService;

/**
 * 空的缓存服务
 */
@Deprecated
class EmptyCacheService implements CacheService {

    /**
     * May be null; every use below checks it first, so a null cache turns remove and clear into
     * no-ops as well.
     */
    private final RxCacheService realCache;

    public EmptyCacheService(RxCacheService realCache) {
        this.realCache = realCache;
    }

    @Override
    public void exec(HttpRequest httpReq, RequestHandler<HttpRequest, HttpResponse> handler) {
        // Nothing
    }

    @Override
    public HttpResponse execSync(HttpRequest request) {
        return null;
    }

    @Override
    public void abort(HttpRequest httpReq, RequestHandler<HttpRequest, HttpResponse> handler, boolean interrupt) {
        // Nothing
    }

    @Override
    public void remove(Request request) {
        // Only MApiRequest instances can be converted to the network layer's request type, so
        // other Request kinds are ignored without any error.
        if (request instanceof MApiRequest && realCache != null) {
            realCache.remove(MAPIConverter.convertRequest((MApiRequest) request, false));
        }
    }

    @Override
    public boolean touch(Request request, long expiry) {
        return false;
    }

    @Override
    public boolean put(Request request, HttpResponse response, long expiry) {
        return false;
    }

    @Override
    public void clear() {
        if (realCache != null) {
            realCache.clear();
        }
    }
}
