/*
 * Adds signature headers and a "siua" identity header to outgoing network requests before they are
 * sent. forceSignRequest uses MapiConfig's force-sign switch and path blacklist (via
 * shouldSkipForceSign) to decide whether to sign. A non-null handler takes over processing;
 * otherwise signRequest reads the whole body through transferBody and adds the headers MTGuard
 * returns to the same Request object. Reading consumes the body, so byte-array bodies are first
 * copied into a WrappedByteArrayInputStream, which can hand out a fresh stream; wrapReadableInput
 * applies that wrapping on its own.
 */
package com.dianping.dataservice.mapi.utils;

import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.util.WrapInputStream;
import com.meituan.android.common.mtguard.MTGuard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okio.Buffer;

public class RequestSignUtils {

    /**
     * When force signing applies, returns a possibly rebuilt request carrying signature and siua
     * headers. Otherwise returns the handler's result, or r itself when handler is null.
     * Exceptions in the signing path are printed and the latest result is returned; exceptions
     * from the handler in the skip path propagate to the caller.
     */
    public static Request forceSignRequest(final Request r, BasicMApiRequest.ProcessRequestHandler handler) {
        if (!shouldSkipForceSign(r)) {
            Request result = r;
            try {
                long startTime = SystemClock.elapsedRealtimeNanos();
                String reqType = "-";
                String signType = "-";
                if (handler != null) {
                    signType = "original";
                    // A non-null handler replaces the built-in signing entirely, and the body type
                    // is never inspected on this branch.
                    result = handler.processRequest(result);
                } else {
                    signType = "force";
                    InputStream input = r.input();
                    // Null and already-wrapped bodies are signed in place, since signRequest adds
                    // headers to the very object it is given.
                    if (input == null) {
                        reqType = "null";
                        signRequest(result);
                    } else if (input instanceof WrapInputStream) {
                        reqType = "wrapped";
                        signRequest(result);
                    } else if (input instanceof ByteArrayInputStream) {
                        reqType = "bai";
                        WrappedByteArrayInputStream newInput = null;
                        try {
                            // Copies the bytes left in the stream so the body can be read for
                            // signing and still be sent afterwards. If the copy throws, the
                            // request stays unsigned and is reported as "bai-invalid".
                            newInput = new WrappedByteArrayInputStream((ByteArrayInputStream) input);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (newInput != null) {
                            // The rebuilt request must be the one that is signed and returned,
                            // because headers land on whichever object signRequest receives.
                            result = result.newBuilder().input(newInput).build();
                            signRequest(result);
                        } else {
                            reqType = "bai-invalid";
                            signType = "skip";
                        }
                    } else {
                        // Any other stream type is left unsigned; only the siua header below can
                        // still be added.
                        reqType = "invalid";
                        signType = "skip";
                    }
                }
                // siua is added whatever the sign outcome, including the handler and skipped
                // cases. It never overrides an existing siua header, and an empty identifier is
                // not added.
                boolean hasPutSiua = false;
                if (!result.headers().containsKey("siua")) {
                    String siua = getSiua();
                    if (!TextUtils.isEmpty(siua)) {
                        hasPutSiua = true;
                        result.addHeaders("siua", siua);
                    }
                }
                // The measured time covers signing and the siua lookup. A sample line is "[RP]
                // [force] [bai] [true] Request process cost [..]ms. URL:POST-...".
                if (MapiConfig.get().isDisplaySignCostLogs()) { // 调试模式
                    String cost = LogUtils.nano2Ms(SystemClock.elapsedRealtimeNanos() - startTime);
                    String message = String.format(Locale.getDefault(), "[RP] [%s] [%s] [%b] Request process cost [%s]ms. URL:%s-%s",
                            signType, reqType, hasPutSiua, cost, result.method(), result.url());
                    LogUtils.logi(message, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else if (handler != null) {
            return handler.processRequest(r);
        }
        return r;
    }

    /**
     * Replaces a byte-array body with a re-readable copy. Null requests, null bodies and bodies
     * that are already a WrapInputStream come back unchanged. For any other stream type, or when
     * copying fails, r is returned as it was and an error is logged.
     */
    public static Request wrapReadableInput(final Request r) {
        if (r == null) {
            return r;
        }
        try {
            InputStream input = r.input();
            if (input == null || input instanceof WrapInputStream) {
                return r;
            }
            if (input instanceof ByteArrayInputStream) {
                try {
                    InputStream wrapped = new WrappedByteArrayInputStream((ByteArrayInputStream) input);
                    LogUtils.logi("[WRAP] Wrap input for url: " + r.url(), false);
                    return r.newBuilder().input(wrapped).build();
                } catch (Exception e) {
                    LogUtils.loge("failed.wrap.wais.input", r.url(), e, true);
                    return r;
                }
            }

            // The two log keys tell apart streams that could be rewound by mark/reset from those
            // that cannot, and the class name is added for the first kind.
            if (input.markSupported()) {
                LogUtils.loge("failed.wrap.marksupport.input", r.url() + "\n" + input.getClass().getName(), null, true);
            } else {
                LogUtils.loge("failed.wrap.marknotsupport.input", r.url(), null, true);
            }
        } catch (Exception e) {
            LogUtils.loge("failed.wrap.input", r.url(), e, true);
        }
        return r;
    }

    private static boolean shouldSkipForceSign(Request r) {
        if (!MapiConfig.get().isEnableForceSign()) {
            return true;
        }
        if (MapiConfig.get().getForceSignPathBlackList() == null || MapiConfig.get().getForceSignPathBlackList().size() <= 0) {
            return false;
        }
        String path = null;
        final String url = r.url();
        try {
            path = Uri.parse(url).getPath();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return MapiConfig.get().getForceSignPathBlackList().contains(path);
    }

    /**
     * Passes method, URL, User-Agent, Content-Encoding (empty if missing), Content-Type
     * ("text/html" if missing) and the full body bytes to MTGuard.requestSignatureForBabelV4, then
     * adds each returned entry as a header. A throwable from the call or the loop is printed, and
     * the request keeps only the headers added before it.
     */
    private static void signRequest(Request request) {
        String userAgent = "MApi 1.0 (com.dianping.v1 9.1.6 null null; Android " + Build.VERSION.RELEASE + ")";
        String contentEncoding = null;
        String contentType = null;
        if (request.headers() != null) {
            userAgent = request.headers().get("User-Agent");
            contentEncoding = request.headers().get("Content-Encoding");
            contentType = request.headers().get("Content-Type");
        }
        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }
        byte[] body = transferBody(request.input());
        try {
            Map<String, String> signHeaders = MTGuard.requestSignatureForBabelV4(request.method(), request.url(), userAgent, contentEncoding, contentType, body);
            Set<Map.Entry<String, String>> entrys = signHeaders.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                request.addHeaders(entry.getKey(), entry.getValue());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns MTGuard's user identification bytes decoded with the platform default charset, or
     * null when the call throws or returns null.
     */
    private static String getSiua() {
        byte[] userIdentifier = null;
        try {
            userIdentifier = MTGuard.userIdentification();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (userIdentifier != null) {
            return new String(userIdentifier);
        }
        return null;
    }

    /**
     * Reads the stream to its end. When mark is supported, a mark over the whole body followed by reset rewinds it so
     * the body can still be sent. available() only sizes the output buffer, falling back to 4 KiB
     * when it reports 0 or less. Returns null if reading throws.
     */
    private static byte[] transferBody(InputStream inputStream) {
        if (inputStream == null) {
            return new byte[10];
        }
        try {
            if (inputStream.markSupported()) {
                inputStream.mark(Integer.MAX_VALUE);
            }
            int avaliable = inputStream.available();
            if (avaliable <= 0) {
                avaliable = 4 * 1024;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(avaliable);
            byte[] buffer = new byte[4 * 1024];
            int readLength = 0;
            while ((readLength = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readLength);
            }
            if (inputStream.markSupported()) {
                inputStream.reset();
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Holds a copy of the bytes that were left in the source stream. Each call to
     * wrappedInputStream returns a new ByteArrayInputStream over that copy, starting at offset 0,
     * so readers never share a position.
     */
    private static class WrappedByteArrayInputStream extends WrapInputStream {

        private final byte[] actualBytes;

        WrappedByteArrayInputStream(ByteArrayInputStream input) throws Exception {
            Buffer buffer = new Buffer();
            // readFrom drains the source to its end, so the original stream is exhausted once
            // construction succeeds.
            buffer.readFrom(input);
            actualBytes = buffer.readByteArray();
        }

        @Override
        protected InputStream wrappedInputStream() throws IOException {
            return new ByteArrayInputStream(actualBytes);
        }
    }
}
