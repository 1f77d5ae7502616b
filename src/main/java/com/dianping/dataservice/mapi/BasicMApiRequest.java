/*
 * A mapi request that carries only what its constructor was given and answers the remaining
 * request and network-layer questions with fixed values. The static mapiGet helpers build GETs
 * with no body and no extra headers. The overload without a decoder leaves decoder() null, so its
 * answer stays a plain DPObject. Everything else is constant: no timeout, statistics on,
 * verification on, sampling at 100, failover on but not for POST, and no custom TLS objects, cache
 * key or request processing. Subclasses can override these public methods to change any of them.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class BasicMApiRequest<T> implements MApiRequest<T> {

    /**
     * Rewrites a network request before it is sent (pre-processing of every request, or the
     * per-request step after the protocol).
     */
    public interface ProcessRequestHandler {
        Request processRequest(Request request);
    }

    /**
     * Hands the request signer its device identity; kept only for old registrations.
     */
    public interface SiuaProvider {
    }

    private final String url;
    private final String method;
    private final InputStream input;
    private final CacheType defaultCacheType;
    private final DecodingFactory<T> decoder;
    private final List<NameValuePair> headers;
    /**
     * The only field not fixed at construction; it is public and mutable, unlike the final ones
     * above.
     */
    public String catCommand;

    public BasicMApiRequest(String url, String method, InputStream input, CacheType defaultCacheType,
                            DecodingFactory<T> decoder, List<NameValuePair> headers) {
        this.url = url;
        this.method = method;
        this.input = input;
        this.defaultCacheType = defaultCacheType;
        this.decoder = decoder;
        this.headers = headers;
    }

    public static <T> BasicMApiRequest<T> mapiGet(String url, CacheType defaultCacheType, DecodingFactory<T> decoder) {
        return new BasicMApiRequest<>(url, "GET", null, defaultCacheType, decoder, null);
    }

    /**
     * A GET whose answer stays a plain DPObject (no model decoder).
     */
    public static BasicMApiRequest<DPObject> mapiGet(String url, CacheType defaultCacheType) {
        return new BasicMApiRequest<>(url, "GET", null, defaultCacheType, null, null);
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public InputStream input() {
        return input;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public long timeout() {
        // Every request reports 0, so this class sets no per-request timeout of its own.
        return 0;
    }

    @Override
    public CacheType defaultCacheType() {
        return defaultCacheType;
    }

    @Override
    public boolean disableStatistics() {
        return false;
    }

    @Override
    public DecodingFactory<T> decoder() {
        return decoder;
    }

    @Override
    public boolean enableYoda() {
        return true;
    }

    public int samplingRate() {
        return 100;
    }

    public boolean isFailOver() {
        return true;
    }

    public boolean isPostFailOver() {
        return false;
    }

    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    public String getCackeKey() {
        return null;
    }

    public ProcessRequestHandler getProcessRequestHandler() {
        return null;
    }

    @Override
    public String toString() {
        // Used in logs; for example, a GET reads as "GET: " followed by the URL.
        return method + ": " + url;
    }
}
