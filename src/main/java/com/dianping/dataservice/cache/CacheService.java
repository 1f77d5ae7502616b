/*
 * Offers the same three calls a request executor has (async exec with a handler, blocking
 * execSync, and abort), but answered from stored responses. It also manages entries directly with
 * put, touch, remove and clear. Entries are looked up by the Request they belong to.
 */
package com.dianping.dataservice.cache;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

/**
 * A store of http answers, asked like a service and kept per request.
 */
public interface CacheService {
    void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler);

    HttpResponse execSync(HttpRequest request);

    void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning);

    void remove(Request request);

    boolean touch(Request request, long expiry);

    boolean put(Request request, HttpResponse response, long expiry);

    void clear();
}
