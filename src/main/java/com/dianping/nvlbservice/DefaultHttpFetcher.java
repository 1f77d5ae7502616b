/*
 * Performs a blocking HTTP request with HttpURLConnection and packs the outcome into a Response.
 * execSync opens a wrapped connection, applies headers, timeout and method, streams any request
 * body, reads the whole response body into memory and collects the headers. Any Throwable along
 * the way becomes an error Response whose status code is a negative value chosen by getErrorCode.
 * Both the success and the error path then get their source set from the connection's URL and
 * their tunnel set to HTTP.
 */
package com.dianping.nvlbservice;

import android.os.Build;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于HttpURLConnection实现的ILBDataFetcher实例
 */
public class DefaultHttpFetcher implements ILBDataFetcher {

    /**
     * 4096-byte buffer used by both the request-body and the response-body copy loops.
     */
    private static final int CACHE_SIZE = 1024 * 4;

    /**
     * Negative values keep local failures apart from real HTTP status codes in the Response.
     */
    private static final int HTTP_CODE_CANCEL = -304;
    private static final int HTTP_CODE_CANNOT_SEND_REQUEST = -102;
    private static final int HTTP_CODE_READ_STREAM = -106;
    private static final int HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT = -104;

    @Override
    public Response execSync(Request request) {
        Response response;
        // Starts empty, so the error response still has a non-null URL when a failure happens
        // before the connection opens, for example a malformed URL.
        String originalUrl = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(new URL(request.url()).openConnection());
            originalUrl = getOriginalUrl(connection);
            connection.setDoInput(true);
            // Asks for an uncompressed body. It is set before the caller's headers, so a caller
            // header with the same name replaces it.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (request.headers() != null) {
                for (Map.Entry<String, String> entry : request.headers().entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // This system property is process-wide, so on these old versions keep-alive is turned
            // off for every connection, not only this one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
            int timeout = timeout(request);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            connection.setRequestMethod(request.method());

            InputStream input = request.input();
            // A body is written only when the request supplies one; the output and input streams
            // are closed even if copying fails. Output is enabled only then, since Android's
            // connection turns a GET with output enabled into a POST.
            if (input != null) {
                connection.setDoOutput(true);
                if (input.markSupported()) {
                    input.mark(0);
                }
                OutputStream extraOutput = connection.getOutputStream();
                try {
                    byte[] cache = new byte[CACHE_SIZE];
                    int readLength;
                    while ((readLength = input.read(cache)) != -1) {
                        extraOutput.write(cache, 0, readLength);
                        extraOutput.flush();
                    }
                } finally {
                    extraOutput.close();
                    input.close();
                }
            }

            // HttpURLConnection throws here for error statuses such as 404, so those responses
            // reach the outer catch. A FileNotFoundException matches none of the earlier cases and
            // maps to -106.
            InputStream inputStream = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            try {
                byte[] cache = new byte[CACHE_SIZE];
                int readLength = 0;
                // Reads until -1; a zero-length read just loops again.
                while ((readLength = inputStream.read(cache)) >= 0) {
                    byteStream.write(cache, 0, readLength);
                }
            } catch (Throwable e) {
                byteStream.toByteArray();
                byteStream.close();
                // Streams are closed on a read failure, and the error is rethrown so the outer
                // catch builds the error response.
                inputStream.close();
                throw e;
            }
            byte[] result = byteStream.toByteArray();
            byteStream.close();
            inputStream.close();

            final HashMap<String, String> headers = new HashMap<>(8);
            // Stops at the first index whose key or value is null, so no header after such an
            // index is collected. A repeated header name keeps only its last value.
            int x = 0;
            while (true) {
                String key = connection.getHeaderFieldKey(x);
                String value = connection.getHeaderField(x);
                if (key == null || value == null) {
                    break;
                }
                headers.put(key, value);
                x++;
            }

            response = new Response.Builder()
                    .statusCode(responseCode)
                    .result(result)
                    .headers(headers)
                    .originalUrl(originalUrl)
                    .success(true)
                    .build();

        } catch (Throwable e) {
            // Error responses carry no body or headers and are not marked successful.
            response = new Response.Builder()
                    .statusCode(getErrorCode(e))
                    .originalUrl(originalUrl)
                    .error(e)
                    .build();
        }
        // Source is SOURCE_HTTPS only for https URLs and SOURCE_HTTP otherwise, including when the
        // URL could not be read. The tunnel is TUNNEL_HTTP on every path.
        if (originalUrl != null && originalUrl.startsWith("https://")) {
            response.source = Response.SOURCE_HTTPS;
        } else {
            response.source = Response.SOURCE_HTTP;
        }
        response.tunnel = Response.TUNNEL_HTTP;
        return response;
    }

    private int timeout(Request request) {
        // A non-positive timeout falls back to 25000 ms; for example, 0 gives 25000.
        return (request.timeout() > 0) ? request.timeout() : 25000;
    }

    /**
     * Returns "" for a null connection, or when reading the URL fails, and logs the failure.
     */
    private String getOriginalUrl(HttpURLConnection conn) {
        if (conn != null) {
            try {
                return (conn.getURL().toString());
            } catch (Exception e) {
                LBLog.shark(e);
            }
        }
        return ("");
    }

    private int getErrorCode(Throwable e) {
        // The order matters: SocketTimeoutException is a subclass of InterruptedIOException, so
        // testing it first keeps timeouts from being reported as cancellations (-304).
        if (e instanceof SocketTimeoutException) {
            return HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return HTTP_CODE_CANNOT_SEND_REQUEST;
        } else if (e instanceof InterruptedIOException || e instanceof InterruptedException) {
            return HTTP_CODE_CANCEL;
        }
        return HTTP_CODE_READ_STREAM;
    }
}
