/*
 * Runs each request on whichever thread subscribes to exec, as the Observable does its work inside
 * call with no scheduler of its own. execSync derives a per-request OkHttp client from the one
 * shared client, builds the OkHttp request from the headers and input stream, and turns the reply
 * into a Response. readBody buffers the whole body while posting a Progress on the RxBus after
 * every chunk. Every outcome, HTTP error or exception, comes back as a Response through onNext,
 * never through onError.
 */
package com.dianping.nvnetwork.http.impl;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.util.RxBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;

/**
 * The plain HTTP leg: sends a Request with OkHttp and answers with its status, headers and body.
 * A failed connection answers with a negative status and the exception as error. While the body
 * is read, Progress events go out on the RxBus.
 */
public class RxDefaultHttpService implements RxHttpService {

    /**
     * Any exception in execSync, from a malformed URL to a timeout, yields this status, so callers
     * can tell it from every HTTP status.
     */
    public static final int STATUS_NETWORK_ERROR = -100;
    /**
     * Used for both connect and read timeouts when the request's timeout is 0 or negative.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    public static class Progress {
        private final String requestId;
        private final int count;
        private final int total;

        Progress(String requestId, int count, int total) {
            this.requestId = requestId;
            this.count = count;
            this.total = total;
        }

        public String requestId() {
            return requestId;
        }

        public int count() {
            return count;
        }

        public int total() {
            return total;
        }
    }

    private final OkHttpClient client;

    public RxDefaultHttpService(Context context) {
        this.client = new OkHttpClient.Builder().build();
    }

    /**
     * Closes the idle pooled connections; new ones resolve their host again.
     */
    public void resetLocalDns() {
        client.connectionPool().evictAll();
    }

    @Override
    public Observable<Response> exec(final Request request) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                Response response = execSync(request);
                // A subscriber that left during the blocking call gets nothing; the call itself
                // still runs to the end.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        });
    }

    Response execSync(Request request) {
        int timeout = request.timeout() > 0 ? request.timeout() : DEFAULT_TIMEOUT;
        // newBuilder shares the pool and dispatcher of the shared client, so per-request timeouts,
        // proxy and TLS settings leave other requests alone.
        OkHttpClient.Builder cb = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS);
        if (request.proxy() != null) {
            cb.proxy(request.proxy());
        }
        if (request.hostnameVerifier() != null) {
            cb.hostnameVerifier(request.hostnameVerifier());
        }
        if (request.sslSocketFactory() != null) {
            cb.sslSocketFactory(request.sslSocketFactory());
        }
        try {
            okhttp3.Request.Builder rb = new okhttp3.Request.Builder().url(request.url());
            // The Content-Type header, in any letter case, becomes the body's media type; entries
            // with a null name or value are skipped entirely.
            String contentType = null;
            if (request.headers() != null) {
                for (Map.Entry<String, String> h : request.headers().entrySet()) {
                    if (h.getKey() != null && h.getValue() != null) {
                        rb.header(h.getKey(), h.getValue());
                        if ("Content-Type".equalsIgnoreCase(h.getKey())) {
                            contentType = h.getValue();
                        }
                    }
                }
            }
            RequestBody body = null;
            if (request.input() != null) {
                // The whole input stream is read into memory before the request is built.
                body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), readAll(request.input()));
            } else if ("POST".equalsIgnoreCase(request.method()) || "PUT".equalsIgnoreCase(request.method())) {
                // OkHttp refuses POST and PUT without a body, so these get an empty one; other
                // methods without input send none.
                body = RequestBody.create(null, new byte[0]);
            }
            rb.method(request.method().toUpperCase(), body);
            // try-with-resources closes the response after its body is read, handing the
            // connection back to the pool.
            try (okhttp3.Response resp = cb.build().newCall(rb.build()).execute()) {
                HashMap<String, String> headers = new HashMap<>();
                for (String name : resp.headers().names()) {
                    // For a repeated header resp.header returns the last value, so only that one
                    // is kept.
                    headers.put(name, resp.header(name));
                }
                byte[] data = readBody(request.reqId(), resp.body());
                // success follows isSuccessful, status 200 to 299; a 404 still arrives as a normal
                // Response with its body.
                return new Response.Builder()
                        .statusCode(resp.code())
                        .headers(headers)
                        .result(data)
                        .success(resp.isSuccessful())
                        .tunnel(Response.TUNNEL_HTTP)
                        .build();
            }
        } catch (Exception e) {
            // Reached also when reading the input or the body fails; such a Response has no
            // headers and no body.
            return new Response.Builder()
                    .statusCode(STATUS_NETWORK_ERROR)
                    .error(e)
                    .tunnel(Response.TUNNEL_HTTP)
                    .build();
        }
    }

    private static byte[] readBody(String requestId, ResponseBody body) throws IOException {
        if (body == null) {
            return null;
        }
        // contentLength is -1 when the server gives no length, for example on a chunked reply, so
        // total is -1 then.
        int total = (int) body.contentLength();
        InputStream in = body.byteStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            // One event per chunk with the bytes so far: a 10000-byte body read in full 4096-byte
            // chunks gives counts 4096, 8192 and 10000.
            RxBus.getDefault().send(new Progress(requestId, out.size(), total));
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
