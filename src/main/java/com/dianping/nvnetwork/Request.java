/*
 * Holds one request's URL, method, body stream, headers and transport options, and is built only
 * through Builder. The constructor fills the gaps: a random UUID when no reqId was carried over,
 * GET for a null method and CacheType.DISABLED for a null cache type, while the builder itself
 * starts with samplingRate 100 and failover on. newBuilder hands every field, reqId included, to a
 * new Builder, so a rewritten copy (as NvMock makes) keeps the same id. The header map passes by
 * reference between builder and request; only the two addHeaders methods copy it before changing
 * it.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.cache.CacheType;

import java.io.InputStream;
import java.net.Proxy;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One request of the network layer. Immutable; newBuilder() copies it, keeping its reqId.
 */
public class Request {
    private final String reqId;
    private final String url;
    private final String method;
    private final InputStream input;
    private HashMap<String, String> headers;
    private final Object tag;
    private final CacheType defaultCacheType;
    /**
     * 0, the builder default, makes RxDefaultHttpService fall back to its 15000 ms; the one value
     * is used for both connect and read.
     */
    private final int timeout;
    private final int samplingRate;
    private final boolean isFailOver;
    private final boolean isPostFailOver;
    private final HostnameVerifier hostnameVerifier;
    private final SSLSocketFactory sslSocketFactory;
    private final String cacheKey;
    private final String catCommand;
    private final int disableInterceptors;
    private final Proxy proxy;

    Request(Builder b) {
        // Only builders made by newBuilder carry a reqId, so building one fresh Builder twice
        // gives two requests with different ids.
        this.reqId = b.reqId == null ? UUID.randomUUID().toString() : b.reqId;
        this.url = b.url;
        // RxDefaultHttpService uppercases the method before sending, so post and POST behave
        // alike.
        this.method = b.method == null ? "GET" : b.method;
        this.input = b.input;
        // Not copied: the map handed to Builder.headers, this request and any builder made from it
        // all point at the same object.
        this.headers = b.headers;
        this.tag = b.tag;
        this.defaultCacheType = b.defaultCacheType == null ? CacheType.DISABLED : b.defaultCacheType;
        this.timeout = b.timeout;
        this.samplingRate = b.samplingRate;
        this.isFailOver = b.isFailOver;
        this.isPostFailOver = b.isPostFailOver;
        this.hostnameVerifier = b.hostnameVerifier;
        this.sslSocketFactory = b.sslSocketFactory;
        this.cacheKey = b.cacheKey;
        this.catCommand = b.catCommand;
        this.disableInterceptors = b.disableInterceptors;
        this.proxy = b.proxy;
    }

    public String reqId() {
        return reqId;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public InputStream input() {
        return input;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public Object tag() {
        return tag;
    }

    /**
     * Sets one header on this request (signing adds its headers this way).
     */
    public void addHeaders(String name, String value) {
        // Copy on write: a builder made earlier by newBuilder, or a request built from it, keeps
        // the old map unchanged. A null map starts empty, so the first header gives a one-entry
        // map.
        HashMap<String, String> copy = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        copy.put(name, value);
        headers = copy;
    }

    public CacheType defaultCacheType() {
        return defaultCacheType;
    }

    public int timeout() {
        return timeout;
    }

    public int samplingRate() {
        return samplingRate;
    }

    public boolean isFailOver() {
        return isFailOver;
    }

    public boolean isPostFailOver() {
        return isPostFailOver;
    }

    public HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public String cacheKey() {
        return cacheKey;
    }

    public String catCommand() {
        return catCommand;
    }

    public int disableInterceptors() {
        return disableInterceptors;
    }

    /**
     * The proxy to send this request through; null for a direct connection.
     */
    public Proxy proxy() {
        return proxy;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        String reqId;
        String url;
        String method;
        InputStream input;
        HashMap<String, String> headers;
        Object tag;
        CacheType defaultCacheType;
        int timeout;
        /**
         * Defaults of new Builder() only; a builder from newBuilder overwrites them with the
         * request's values, including a sampling rate of 0 or failover turned off.
         */
        int samplingRate = 100;
        boolean isFailOver = true;
        boolean isPostFailOver;
        HostnameVerifier hostnameVerifier;
        SSLSocketFactory sslSocketFactory;
        String cacheKey;
        String catCommand;
        int disableInterceptors;
        Proxy proxy;

        public Builder() {
        }

        /**
         * Field-for-field copy; the headers map is shared, not copied, until addHeaders or headers
         * replaces it.
         */
        Builder(Request r) {
            reqId = r.reqId;
            url = r.url;
            method = r.method;
            input = r.input;
            headers = r.headers;
            tag = r.tag;
            defaultCacheType = r.defaultCacheType;
            timeout = r.timeout;
            samplingRate = r.samplingRate;
            isFailOver = r.isFailOver;
            isPostFailOver = r.isPostFailOver;
            hostnameVerifier = r.hostnameVerifier;
            sslSocketFactory = r.sslSocketFactory;
            cacheKey = r.cacheKey;
            catCommand = r.catCommand;
            disableInterceptors = r.disableInterceptors;
            proxy = r.proxy;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        /**
         * Stores the given map itself, so later changes by the caller show in every request built
         * from it.
         */
        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Sets one header, on a copy of the header map.
         */
        public Builder addHeaders(String name, String value) {
            // Copying here leaves the map of the request this builder came from untouched,
            // although both held the same map until now.
            HashMap<String, String> copy = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            copy.put(name, value);
            this.headers = copy;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder defaultCacheType(CacheType cacheType) {
            this.defaultCacheType = cacheType;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder samplingRate(int samplingRate) {
            this.samplingRate = samplingRate;
            return this;
        }

        public Builder isFailOver(boolean isFailOver) {
            this.isFailOver = isFailOver;
            return this;
        }

        public Builder isPostFailOver(boolean isPostFailOver) {
            this.isPostFailOver = isPostFailOver;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder cacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder catCommand(String catCommand) {
            this.catCommand = catCommand;
            return this;
        }

        public Builder disableInterceptors(int disableInterceptors) {
            this.disableInterceptors = disableInterceptors;
            return this;
        }

        public Builder proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
