/*
 * Immutable value holding one mapi answer: status, decoded result, headers, raw body, error and
 * whether it came from cache. The constructor stores each argument as given, and the getters hand
 * it back unchanged. message() turns whatever error is held into a SimpleMsg.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

public class BasicMApiResponse implements MApiResponse {
    /** The server answered with a status outside 2xx and 4xx. */
    public static final SimpleMsg ERROR_STATUS = new SimpleMsg(-1, "错误", "服务暂时不可用，请稍后再试", 0, 0, null);
    /** The answer could not be decoded. */
    public static final SimpleMsg ERROR_MALFORMED = new SimpleMsg(-2, "错误", "服务器返回数据错误", 0, 0, null);

    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    /**
     * The body array and the header list are the caller's own objects, kept without a copy, so
     * later changes to them show through rawData() and headers().
     */
    private final byte[] rawData;
    private final Object error;
    private final boolean isCache;
    private final long lastCacheTime;

    public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData,
                             Object error, boolean isCache, long lastCacheTime) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.rawData = rawData;
        this.error = error;
        this.isCache = isCache;
        this.lastCacheTime = lastCacheTime;
    }

    public static SimpleMsg message(int statusCode, String content) {
        return new SimpleMsg(statusCode, "错误", content, 0, 0, null);
    }

    /**
     * A null exception message becomes the text "null", because String.valueOf of a null reference
     * gives that string.
     */
    public static SimpleMsg message(int statusCode, Exception e) {
        return message(statusCode, String.valueOf(e.getMessage()));
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public byte[] rawData() {
        return rawData;
    }

    @Override
    public Object error() {
        return error;
    }

    /**
     * The error as the server or the protocol gave it; any other error (a failed connection, say)
     * becomes a message with this response's status code.
     */
    @Override
    public SimpleMsg message() {
        if (error instanceof SimpleMsg) {
            return (SimpleMsg) error;
        }
        // Example: status 500 with a null error gives SimpleMsg(500, the same title as the
        // constants, "unknown error.", 0, 0, null). Any other non-SimpleMsg error object uses its
        // toString text instead.
        return message(statusCode, error == null ? "unknown error." : String.valueOf(error));
    }

    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public long lastCacheTime() {
        return lastCacheTime;
    }
}
