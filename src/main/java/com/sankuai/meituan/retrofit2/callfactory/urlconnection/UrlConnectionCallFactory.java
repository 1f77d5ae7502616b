/*
 * Runs each request on its own HttpURLConnection, which is opened only when execute is called.
 * execute sets the timeouts, method and headers, writes any body, then copies the status, headers
 * and whole body into a RawResponse, and it disconnects in every case. cancel disconnects the
 * connection in use, and another thread may do this while execute is still running.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs requests with the platform's HttpURLConnection.
 */
public final class UrlConnectionCallFactory implements RawCall.Factory {
    /**
     * Used as both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private UrlConnectionCallFactory() {
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            // Volatile so that a cancel on another thread sees the connection stored by execute;
            // before execute it is null, and cancel then does nothing.
            private volatile HttpURLConnection connection;

            @Override
            public RawResponse execute() throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
                connection = conn;
                try {
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(request.method());
                    for (Header header : request.headers()) {
                        conn.addRequestProperty(header.getName(), header.getValue());
                    }
                    if (request.body() != null) {
                        conn.setDoOutput(true);
                        if (request.body().contentType() != null) {
                            // Set after the caller's headers, so it replaces any Content-Type they
                            // added.
                            conn.setRequestProperty("Content-Type", request.body().contentType());
                        }
                        // Every header must be set before getOutputStream connects, and the stream
                        // is closed before the response is read.
                        try (OutputStream out = conn.getOutputStream()) {
                            request.body().writeTo(out);
                        }
                    }
                    int code = conn.getResponseCode();
                    RawResponse.Builder raw = new RawResponse.Builder().url(request.url())
                            .code(code).reason(conn.getResponseMessage());
                    for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key, and skipping
                        // that entry keeps only real headers.
                        if (entry.getKey() == null) {
                            continue;
                        }
                        for (String value : entry.getValue()) {
                            raw.addHeader(entry.getKey(), value);
                        }
                    }
                    // At status 400 or above getInputStream throws, so the error stream is read
                    // instead; it can be null, which leaves the response without a body.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (in != null) {
                        try (InputStream body = in) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buf = new byte[8192];
                            int n;
                            // Copies 8 KB at a time until read returns no more bytes.
                            while ((n = body.read(buf)) > 0) {
                                bytes.write(buf, 0, n);
                            }
                            raw.body(ResponseBody.create(conn.getContentType(), bytes.toByteArray()));
                        }
                    }
                    return raw.build();
                } finally {
                    // Runs whether reading succeeds or throws.
                    conn.disconnect();
                }
            }

            @Override
            public void cancel() {
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        };
    }
}
