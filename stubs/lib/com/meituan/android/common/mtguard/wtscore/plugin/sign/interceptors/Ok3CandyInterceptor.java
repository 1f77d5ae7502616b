// Stand-in for the MTGuard SDK's OkHttp 3 signing interceptor
// (com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor): it adds
// the headers the guard's signer gives for the request (the MTGuard stand-in gives none) and
// passes the request on.
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.content.Context;

import com.meituan.android.common.mtguard.MTGuard;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class Ok3CandyInterceptor implements Interceptor {

    public Ok3CandyInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        byte[] body = null;
        String contentType = null;
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readByteArray();
            contentType = request.body().contentType() == null ? null : request.body().contentType().toString();
        }
        Map<String, String> signature = MTGuard.requestSignatureForBabelV4(request.method(), request.url().toString(),
                request.header("User-Agent"), request.header("Content-Encoding"), contentType, body);
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : signature.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
