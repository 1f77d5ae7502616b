/*
 * Builds a request-signature map from four request types (nvnetwork, the retrofit2 wrapper, okhttp
 * and okhttp3) and hands it to MTGuard.requestSignatureForBabelV4. From each request it pulls the
 * method, URL, User-Agent, Content-Encoding, Content-Type and body bytes. Every overload
 * normalises inputs the same way: a blank Content-Encoding becomes "" and a blank Content-Type
 * becomes text/html. Failures while reading the body or while signing are logged through
 * LogTracker; the result is then a null body or a null map, and no exception is thrown. No state
 * is kept between calls.
 */
package com.meituan.android.risk.mapi.utils;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import okio.Buffer;

public class SignatureUtils {
    /**
     * Name of the signature entry; the Candy interceptor reads the same "mtgsig" literal from the
     * signature map it gets back.
     */
    public static final String SIG_KEY = "mtgsig";

    //基于nvnetwork的Request
    public static Map<String, String> takeMTGuardSignature(Request request) {
        // A null request returns null before any header or body access, so every caller has to
        // handle a null map.
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.url();
        String userAgent = null;
        String contentEncoding = null;
        String _contentType = null;

        if (request.headers() != null) {
            userAgent = request.headers().get("User-Agent");
            contentEncoding = request.headers().get("Content-Encoding");
            _contentType = request.headers().get("Content-Type");
        }
        // Only the encoding is forced to a non-null value; userAgent can still reach the signer as
        // null when the header is absent.
        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        String contentType = !TextUtils.isEmpty(_contentType) ? _contentType : "text/html";
        // nvnetwork exposes the body as a stream; transferBody copies it and rewinds it when mark
        // is supported, so the bytes can still be read afterwards.
        InputStream bodyStream = request.input();
        byte[] body = transferBody(bodyStream);

        Map<String, String> signatures = null;
        try {
            // Any runtime failure in the signer is swallowed here, and the method then returns
            // null.
            signatures = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-nv", "exception = " + e.getMessage(), true);
        }
        return signatures;
    }

    //基于MTRetrofit2
    public static Map<String, String> takeMTGuardSignature(com.sankuai.meituan.retrofit2.Request request) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.url();
        String userAgent = null;
        String contentEncoding = null;
        String _contentType = null;

        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            _contentType = request.header("Content-Type");
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        String contentType = !TextUtils.isEmpty(_contentType) ? _contentType : "text/html";

        byte[] body = null;
        RequestBody requestBody = request.body();
        // The body is serialised into memory through writeTo. If that throws, body stays null and
        // signing still goes ahead without body bytes.
        if (requestBody != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                requestBody.writeTo(baos);
                body = baos.toByteArray();
            } catch (Exception e) {
                LogTracker.trace("signature-retrofit2", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeSafely(baos);
            }
        }

        Map<String, String> signatures = null;
        try {
            signatures = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-retrofit2", "signature exception = " + e.getMessage(), true);
        }
        return signatures;
    }

    //非Retrofit框架的签名方法（okhttp）
    public static Map<String, String> takeMTGuardSignature(com.squareup.okhttp.Request request) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.urlString();
        String userAgent = null;
        String contentEncoding = null;
        String _contentType = null;
        byte[] body = null;
        com.squareup.okhttp.RequestBody requestBody = request.body();
        // The body's MediaType is preferred: for example, a body created with application/json
        // yields that string, and the Content-Type header is read only when this is empty.
        if (requestBody != null) {
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                _contentType = mediaType.toString();
            }
        }

        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            if (TextUtils.isEmpty(_contentType)) {
                _contentType = request.header("Content-Type");
            }
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        String contentType = !TextUtils.isEmpty(_contentType) ? _contentType : "text/html";

        // A fresh okio Buffer is used per call; readByteArray drains it into the array that gets
        // signed.
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            try {
                requestBody.writeTo(buffer);
                body = buffer.readByteArray();
            } catch (Exception e) {
                LogTracker.trace("signature-okhttp", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeSafely(buffer);
            }
        }

        Map<String, String> signatures = null;
        try {
            signatures = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-okhttp", "signature exception = " + e.getMessage(), true);
        }
        return signatures;
    }

    //okhttp3版本签名接口
    public static Map<String, String> takeMTGuardSignature(okhttp3.Request request) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        // okhttp3 exposes the URL as an HttpUrl, so it is converted to its string form before
        // signing.
        String url = request.url().toString();
        String userAgent = null;
        String contentEncoding = null;
        String _contentType = null;
        byte[] body = null;
        okhttp3.RequestBody requestBody = request.body();
        if (requestBody != null) {
            okhttp3.MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                _contentType = mediaType.toString();
            }
        }

        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            if (TextUtils.isEmpty(_contentType)) {
                _contentType = request.header("Content-Type");
            }
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        String contentType = !TextUtils.isEmpty(_contentType) ? _contentType : "text/html";

        if (requestBody != null) {
            Buffer buffer = new Buffer();
            try {
                requestBody.writeTo(buffer);
                body = buffer.readByteArray();
            } catch (Exception e) {
                LogTracker.trace("signature-okhttp3", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeSafely(buffer);
            }
        }

        Map<String, String> signatures = null;
        try {
            signatures = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-okhttp3", "signature exception = " + e.getMessage(), true);
        }
        return signatures;
    }

    //读取body字节，支持mark时读取后重置流
    private static byte[] transferBody(InputStream body) {
        if (body == null) {
            return null;
        }
        try {
            // Marking with Integer.MAX_VALUE keeps the later reset valid however many bytes the
            // loop reads.
            if (body.markSupported()) {
                body.mark(Integer.MAX_VALUE);
            }
            // available() is only a sizing hint: 0 or a negative value gives a 4096-byte initial
            // capacity, and 10000 gives 10000. The loop reads until -1 either way.
            int available = body.available();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                    available <= 0 ? 4096 : available);
            final byte[] buffer = new byte[4096];
            int len;
            while ((len = body.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // A stream without mark support stays consumed after this copy and is not restored.
            if (body.markSupported()) {
                body.reset();
            }
            return baos.toByteArray();
        } catch (Exception e) {
            //do nothing;
        }

        // A read error gives null, the same result as a null stream.
        return null;
    }
}
