/*
 * Turns a plain request into the mapi wire form and decodes mapi responses back into success or
 * error results. On the way out it rewrites the URL domain, encrypts the body, merges several
 * header sources and may wrap the request for signing. On the way back it decrypts the body and
 * builds a success response for 2xx or cached replies. It decodes an error message for 4xx, maps
 * decode failures to synthetic status codes and folds yoda checks into a 418 error. It also posts
 * token updates to the main thread, plus an unauthorized notice once per distinct token.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.Unarchiver;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;
import com.dianping.dataservice.mapi.impl.UpdateNewTokenListener;
import com.dianping.dataservice.mapi.utils.DomainMergeUtils;
import com.dianping.dataservice.mapi.utils.HeaderUtils;
import com.dianping.dataservice.mapi.utils.LocationLfpBuilder;
import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MAPIRespRecognizer;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.dataservice.mapi.utils.RequestSignUtils;
import com.dianping.dataservice.mapi.utils.ThreadScheduler;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.yoda.YodaConfirm;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

class MapiProtocolInterceptor extends BaseMapiInterceptor {

    /**
     * Synthetic status codes that replace 200 or 400 when decryption or decoding fails, split by
     * whether MAPIRespRecognizer judges the raw body to be text.
     */
    private static final int ERROR_DECODER_FAIL_200_BINARY = -108;
    private static final int ERROR_DECODER_FAIL_200_TEXT = -109;
    private static final int ERROR_DECODER_FAIL_400_BINARY = -110;
    private static final int ERROR_DECODER_FAIL_400_TEXT = -111;

    private final NetworkInfoHelper networkInfo;
    private final UpdateNewTokenListener newTokenNotifier;
    private final ResponseUnauthorizedListener logoutNotifier;

    /**
     * Last token for which an unauthorized notice was sent; read and written only under the lock
     * of checkAndHandle401Code.
     */
    private String prevToken;

    public MapiProtocolInterceptor(NetworkInfoHelper networkInfo,
                                   UpdateNewTokenListener newTokenNotifier,
                                   ResponseUnauthorizedListener logoutNotifier) {
        super("Mapi Protocol");
        this.networkInfo = networkInfo;
        this.newTokenNotifier = newTokenNotifier;
        this.logoutNotifier = logoutNotifier;
    }

    @NonNull
    @Override
    Request handleRequest(Request request) {
        InputStream input = request.input();

        // A request without a body stays without one; only an input stream that is present gets
        // encrypted.
        Request processedRequest = request.newBuilder()
                .url(DomainMergeUtils.mergeDomain(request.url()))
                // 请求的入参加密
                .input(input == null ? null : MapiProtocol.encrypt(input))
                // 增加 mapi 协议要求的请求 header
                .headers(buildMapiHeaders(request))
                .build();

        // When the signing wrap is enabled, its result is what continues down the chain instead of
        // the processed request.
        if (MapiConfig.get().isWrapSafeRequest()) {
            return RequestSignUtils.wrapReadableInput(processedRequest);
        } else {
            return processedRequest;
        }
    }

    @NonNull
    @Override
    Response handleResponse(Response response) {
        Response innerResponse = null;

        // A response without a body skips decoding entirely, so neither the token check nor the
        // 401 check runs for it.
        if (response.result() != null) {
            innerResponse = innerHandlerResponse(response);
        }

        // The fallback keeps only the status code and error, dropping headers and body.
        return innerResponse == null ?
                new Response.Builder()
                        .statusCode(response.statusCode())
                        .error(response.error())
                        .build() :
                innerResponse;
    }

    @NonNull
    private HashMap<String, String> buildMapiHeaders(@NonNull Request request) {
        // Starts from the request's existing headers when it has any; eight is only the initial
        // capacity of a new map.
        HashMap<String, String> headers = request.headers();
        if (headers == null) {
            headers = new HashMap<String, String>(8);
        }

        // Header sources are applied in a fixed order: network type, provider defaults, LFP
        // headers, per-request additional headers, then yoda headers; every call except the two
        // yoda ones passes false as the last argument.
        if (networkInfo != null) {
            HeaderUtils.addHeader(headers, "network-type", networkInfo.getDetailNetworkType(), false);
        }

        List<NameValuePair> defaultHeaders = MApiServiceConfig.getProvider().defaultHeaders();
        if (defaultHeaders != null) {
            for (NameValuePair kv : defaultHeaders) {
                HeaderUtils.addHeader(headers, kv.getName(), kv.getValue(), false);
            }
        }
        List<NameValuePair> lfpHeaders = LocationLfpBuilder.tryObtainLfpHeader(request,
                MapiConfig.get().isLfpExtraHeaderEnabled(),
                MapiConfig.get().getLfpRulesMap(),
                MapiConfig.get().getLfpShrinkMode(),
                MapiConfig.get().getMaxShrinkLength(),
                MapiConfig.get().getMaxShrinkArraySize()
        );
        if (lfpHeaders != null && lfpHeaders.size() > 0) {
            for (NameValuePair lfp : lfpHeaders) {
                HeaderUtils.addHeader(headers, lfp.getName(), lfp.getValue(), false);
                if (MapiConfig.get().isDisplayLfpResultLog()) {
                    LogUtils.logi("[LFP] LFP Header added: " + lfp.getName() + ":" + lfp.getValue(), false);
                }
            }
        }

        List<NameValuePair> additionalHeaders = MApiServiceConfig.getProvider().additionalHeaders(request);
        if (additionalHeaders != null) {
            for (NameValuePair kv : additionalHeaders) {
                HeaderUtils.addHeader(headers, kv.getName(), kv.getValue(), false);
            }
        }

        // Yoda headers are added only when the risk component is off; FixYodaInterceptor removes
        // them again from requests flagged with x-mapi-yoda-clear.
        if (!MapiConfig.get().isRiskComponentEnabled() && YodaConfirm.isInterceptReady()) {
            HeaderUtils.addHeader(headers, "yodaReady", "native", true);
            HeaderUtils.addHeader(headers, "yodaVersion", YodaConfirm.getVersion(), true);
        }

        return headers;
    }

    @Nullable
    private Response innerHandlerResponse(Response response) {
        Response result = null;
        Response error = null;

        // Status is classed by its hundreds digit. A 503 gives 5 and a 302 gives 3, and both
        // become ERROR_STATUS without decryption. A 200 or a 404 goes on to decoding. A cached
        // response is always decoded, whatever its code.
        if (response.statusCode() / 100 != 2 && response.statusCode() / 100 != 4 && !response.isCache()) {
            error = new Response.Builder()
                    .statusCode(response.statusCode())
                    .headers(response.headers())
                    .rawData(response.result())
                    .error(BasicMApiResponse.ERROR_STATUS)
                    .build();
        } else {
            byte[] content = response.result();
            try {
                byte[] out = MapiProtocol.decrypt(content);
                // A cached 4xx response lands here too and is marked as a success.
                if (response.statusCode() / 100 == 2 || response.isCache()) {
                    // 请求成功，构建 result
                    result = new Response.Builder()
                            .statusCode(response.statusCode())
                            .result(out)
                            .headers(response.headers())
                            .rawData(response.result())
                            .isCache(response.isCache())
                            .lastCacheTime(response.lastCacheTime())
                            .success(true)
                            .build();
                } else {
                    // 请求失败，构建 error
                    Unarchiver decoder = new Unarchiver(out);
                    // A 4xx body is expected to hold an archived SimpleMsg; if decoding fails,
                    // control falls to the catch below.
                    SimpleMsg errorMsg = decoder.readObject(SimpleMsg.DECODER);
                    error = new Response.Builder()
                            .statusCode(response.statusCode())
                            .headers(response.headers())
                            .rawData(response.result())
                            .error(errorMsg)
                            .build();
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Only 200 and 400 are remapped. Any other code, such as 401 or 404, keeps its
                // value with ERROR_MALFORMED, so the 401 check below still fires after a decode
                // failure.
                int statusCode = response.statusCode();
                if (response.statusCode() == 200) {
                    statusCode = MAPIRespRecognizer.isText(response.result()) ? ERROR_DECODER_FAIL_200_TEXT : ERROR_DECODER_FAIL_200_BINARY;
                } else if (response.statusCode() == 400) {
                    statusCode = MAPIRespRecognizer.isText(response.result()) ? ERROR_DECODER_FAIL_400_TEXT : ERROR_DECODER_FAIL_400_BINARY;
                }
                error = new Response.Builder()
                        .statusCode(statusCode)
                        .headers(response.headers())
                        .rawData(response.result())
                        .error(BasicMApiResponse.ERROR_MALFORMED)
                        .build();
            }
        }

        // Runs for every decoded response, success or error, before anything is returned.
        checkAndNotifyNewToken(response);
        if (result != null) {
            return result;
        }

        if (error != null) {
            // The 401 check sees the error before the yoda conversion, because that conversion can
            // change the status to 418.
            checkAndHandle401Code(error);
            return check418YodaCode(error, response);
        }
        return null;
    }

    /**
     * A 200 only reaches this method after its body failed to decode, so the sec-yoda-check header
     * matters only on that path; a 418 reply needs no header. The body bytes become the message
     * data using the platform default charset, falling back to "{}" if conversion throws, for
     * example on a null body. Missing headers throw into the outer catch, which keeps the original
     * error.
     */
    private Response check418YodaCode(Response errorResp, Response originalResponse) {
        try {
            if (originalResponse.statusCode() == 418 ||
                    (originalResponse.statusCode() == 200 && "true".equals(originalResponse.headers().get("sec-yoda-check")))) {
                String rawData = "{}";
                try {
                    byte[] bytes = originalResponse.result();
                    rawData = new String(bytes);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                SimpleMsg error = new SimpleMsg(418, "yoda",
                        "request hit yoda logic", 0, 0, rawData);

                return new Response.Builder()
                        .statusCode(418)
                        .headers(originalResponse.headers())
                        .rawData(originalResponse.result())
                        .error(error)
                        .build();
            } else {
                return errorResp;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return errorResp;
    }

    private void checkAndNotifyNewToken(@NonNull Response response) {
        HashMap<String, String> headers = response.headers();
        if (headers != null) {
            final String newToken = headers.get("pragma-newtoken");
            if (!TextUtils.isEmpty(newToken)) {
                // The listener runs on the main thread, and a non-empty token is forwarded for
                // successes and errors alike.
                ThreadScheduler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        newTokenNotifier.updateNewToken(newToken);
                    }
                });
            }
        }
    }

    /**
     * Synchronized so that concurrent 401s compare and set prevToken as one step. Three parallel
     * 401s under token A notify once. A later 401 after the token changes to B notifies again, and
     * an empty current token never notifies.
     */
    private synchronized void checkAndHandle401Code(@NonNull Response response) {
        if (response.statusCode() == 401) {
            // token 失效
            String currToken = MApiServiceConfig.getProvider().token();
            if (!TextUtils.isEmpty(currToken) && !currToken.equals(prevToken)) {
                prevToken = currToken;

                // Uses the decoded server message when there is one, otherwise a generic 401
                // message.
                final SimpleMsg err = response.error() instanceof SimpleMsg ? (SimpleMsg) response.error() :
                        BasicMApiResponse.message(401, "unknown error.");
                ThreadScheduler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MapiProtocolInterceptor.this.logoutNotifier.responseUnauthorized(err);
                    }
                });
            }
        }
    }
}
