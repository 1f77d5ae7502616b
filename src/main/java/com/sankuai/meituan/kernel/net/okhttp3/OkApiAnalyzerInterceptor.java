/*
 * Rewrites each outgoing OkHttp request before passing it down the chain. The URL goes through the
 * injected analyzer to gain statistics parameters and a random __reqTraceID. A userid header is
 * added from the analysis info when a non-zero ID is known and the request lacks one.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.base.IAnalyseInfos;
import com.sankuai.meituan.kernel.net.singleton.IApiAnalyzer;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 替换 request 的 url，追加统计参数与 __reqTraceID，
 * 并在缺少 userid 头时补上
 */
public class OkApiAnalyzerInterceptor implements Interceptor {
    private static final String KEY_USER_ID = "userid";
    private final IApiAnalyzer apiAnalyzer;
    private final IAnalyseInfos analyseInfos;

    public OkApiAnalyzerInterceptor(IApiAnalyzer apiAnalyzer, IAnalyseInfos analyseInfos) {
        this.apiAnalyzer = apiAnalyzer;
        this.analyseInfos = analyseInfos;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request orignRequest = chain.request();
        // The ASCII form percent-encodes any non-ASCII characters, so Uri.parse receives an
        // already encoded string.
        String apiString = orignRequest.url().uri().toASCIIString();
        String newApiString = appendAnalyzeParams(apiString, orignRequest.isHttps());
        Request.Builder builder = orignRequest.newBuilder().url(newApiString);

        // A user ID of 0 adds no header, and an existing non-empty userid header is kept rather
        // than duplicated.
        if (analyseInfos != null && analyseInfos.userId() != 0
                && TextUtils.isEmpty(orignRequest.header(KEY_USER_ID))) {
            builder.addHeader(KEY_USER_ID, String.valueOf(analyseInfos.userId()));
        }
        return chain.proceed(builder.build());
    }

    public String appendAnalyzeParams(String api, boolean https) {
        Uri uri = Uri.parse(api);
        Uri.Builder builder = apiAnalyzer.appendAnalyzeParams(uri, https);
        // The check reads the parsed original URI, so a caller-supplied __reqTraceID is kept, and
        // a new random UUID is added only when the value is missing or empty.
        if (TextUtils.isEmpty(uri.getQueryParameter("__reqTraceID"))) {
            builder.appendQueryParameter("__reqTraceID", UUID.randomUUID().toString());
        }
        return builder.toString();
    }
}
