package com.dianping.dataservice.http;

/**
 * A service that runs plain http requests (not mapi ones). The app only creates and hands out
 * instances; it calls no member on them.
 */
public interface HttpService {
}
