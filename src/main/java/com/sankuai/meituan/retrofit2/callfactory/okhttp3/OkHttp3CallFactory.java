/*
 * Maps the library's Request onto an OkHttp call and maps OkHttp's response back onto a
 * RawResponse. get builds the OkHttp call at once but sends nothing. execute runs the call and
 * reads the status, headers and whole body into memory. cancel forwards to the same OkHttp call.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Runs requests with an OkHttp client.
 */
public final class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttp3CallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        return new OkHttp3CallFactory(client);
    }

    @Override
    public RawCall get(Request request) {
        // addHeader keeps every value when a header name repeats.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
        for (Header header : request.headers()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        okhttp3.RequestBody body = request.body() == null ? null
                : okhttp3.RequestBody.create(request.body().contentType() == null ? null
                        : MediaType.parse(request.body().contentType()), request.body().content());
        // OkHttp refuses a POST without a request body, so an empty body is supplied.
        if (body == null && "POST".equals(request.method())) {
            body = okhttp3.RequestBody.create(null, new byte[0]);
        }
        final okhttp3.Call call = client.newCall(builder.method(request.method(), body).build());
        return new RawCall() {
            @Override
            public RawResponse execute() throws IOException {
                // Closing the response releases its connection once the body has been copied.
                try (okhttp3.Response response = call.execute()) {
                    // The URL comes from the response's own request, which after redirects can
                    // differ from request.url().
                    RawResponse.Builder raw = new RawResponse.Builder().url(response.request().url().toString())
                            .code(response.code()).reason(response.message());
                    for (int i = 0; i < response.headers().size(); i++) {
                        raw.addHeader(response.headers().name(i), response.headers().value(i));
                    }
                    if (response.body() != null) {
                        MediaType type = response.body().contentType();
                        // bytes() reads the full body into memory, and a missing content type is
                        // passed on as null.
                        raw.body(ResponseBody.create(type == null ? null : type.toString(), response.body().bytes()));
                    }
                    return raw.build();
                }
            }

            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }
}
