package com.dianping.nvnetwork;

import android.net.Uri;

import java.util.HashMap;

/**
 * Sends a request to the mock server instead: the mock URL takes the place of scheme and host,
 * path and query stay, and the original host goes along in the "MKOriginHost" header.
 */
class NvMock {

    static Request mockRequest(Request request, String mockUrl) {
        Uri uri = Uri.parse(request.url());
        if (uri.getHost() == null) {
            return request;
        }
        String pathAndQuery = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            pathAndQuery += "?" + uri.getEncodedQuery();
        }
        String base = mockUrl.endsWith("/") ? mockUrl.substring(0, mockUrl.length() - 1) : mockUrl;
        HashMap<String, String> headers = request.headers() == null
                ? new HashMap<String, String>() : new HashMap<>(request.headers());
        headers.put("MKOriginHost", uri.getHost());
        return request.newBuilder().url(base + pathAndQuery).headers(headers).build();
    }
}
