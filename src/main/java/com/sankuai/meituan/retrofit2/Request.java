/*
 * Holds a request (url, method, headers, body) made by Builder; nothing changes it after build.
 * newBuilder copies these values into a fresh builder, so an interceptor alters a request by
 * building a new one.
 */
package com.sankuai.meituan.retrofit2;

import java.util.List;

/**
 * An HTTP request as the interceptors and call factories see it.
 */
public final class Request {
    private final String url;
    private final String method;
    private final Headers headers;
    private final RequestBody body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The headers are fixed here, so later addHeader calls on the same builder do not reach
        // this request.
        this.headers = builder.headers.build();
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * The returned list is unmodifiable.
     */
    public List<Header> headers() {
        return headers.get();
    }

    /** The first value of the named header (any case), or null. */
    public String header(String name) {
        for (Header h : headers.get()) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        // The new builder shares this request's body object.
        Builder builder = new Builder().url(url).method(method, body);
        builder.headers.addAll(headers.get());
        return builder;
    }

    public static final class Builder {
        private String url;
        /**
         * A builder never given a method sends GET with no body; method and body are set together,
         * so a POST passes its body in the same method call.
         */
        private String method = "GET";
        private Headers.Builder headers = new Headers.Builder();
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * Appends, and an existing header of the same name stays, so a name can appear more than
         * once; header() then returns the first.
         */
        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
