/*
 * A mapi answer: status, decoded result or error, headers, raw bytes, server message and cache
 * origin.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.model.SimpleMsg;

import java.util.List;

public interface MApiResponse {
    int statusCode();

    Object result();

    List<NameValuePair> headers();

    byte[] rawData();

    Object error();

    SimpleMsg message();

    boolean isCache();

    long lastCacheTime();
}
