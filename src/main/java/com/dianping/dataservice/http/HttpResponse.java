package com.dianping.dataservice.http;

/**
 * The answer to an HttpRequest, as a cache service hands it back.
 */
public interface HttpResponse {
}
