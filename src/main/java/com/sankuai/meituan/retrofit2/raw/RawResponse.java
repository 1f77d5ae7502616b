/*
 * Defines the raw response that the underlying network layer returns, plus a Builder that
 * assembles one from a URL, status code, reason, headers and body, either from scratch or by
 * copying an existing RawResponse. The built response is an anonymous view over the Builder's own
 * fields, not a snapshot. Setter calls made after build() therefore change what that response
 * returns, and headers() rebuilds its list from the header builder on every call.
 */
package com.sankuai.meituan.retrofit2.raw;

import android.support.annotation.Nullable;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Headers;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.List;

/**
 * 底层网络实现返回的原始响应。
 */
public interface RawResponse {

    /**
     * @return 此请求的url
     */
    String url();

    /**
     * @return RawResponse的http code
     */
    int code();

    /**
     * @return RawResponse端提供的http reason
     */
    String reason();

    /**
     * @return 如果没有返回头部信息，返回null
     */
    @Nullable
    List<Header> headers();

    /**
     * @return 返回包体的ResponseBody
     */
    ResponseBody body();

    final class Builder {
        private String url;
        private int code;
        private String reason;
        private Headers.Builder headersBuilder;
        private ResponseBody body;

        public Builder() {
            // -1 marks the code as unset, so build() throws unless code(int) is later given a
            // value of 0 or more; e.g. new Builder().build() fails with "code < 0: -1".
            this.code = -1;
            this.headersBuilder = new Headers.Builder();
        }

        public Builder(RawResponse rawResponse) {
            this.url = rawResponse.url();
            this.code = rawResponse.code();
            this.reason = rawResponse.reason();
            this.body = rawResponse.body();
            // A source with null headers starts from an empty header builder instead, so header(),
            // addHeader() and removeHeader() always have a headersBuilder to work on.
            if (rawResponse.headers() == null) {
                this.headersBuilder = new Headers.Builder();
            } else {
                this.headersBuilder = new Headers.Builder().addAll(rawResponse.headers());
            }
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Builder header(String name, String value) {
            headersBuilder.set(name, value);
            return this;
        }

        public Builder headers(List<Header> headers) {
            // Drops every header set or added so far and starts a new builder from the given list.
            headersBuilder = Headers.of(headers).newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            headersBuilder.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headersBuilder.removeAll(name);
            return this;
        }

        public RawResponse build() {
            // Only negative codes are rejected; a code of 0 passes.
            if (code < 0) throw new IllegalStateException("code < 0: " + code);
            return new RawResponse() {
                @Override
                public String url() {
                    return url;
                }

                @Override
                public int code() {
                    return code;
                }

                @Override
                public String reason() {
                    return reason;
                }

                @Nullable
                @Override
                public List<Header> headers() {
                    // Built from the Builder's current headersBuilder on each call, so header
                    // edits made to the Builder after build() show up here.
                    return Builder.this.headersBuilder.build().get();
                }

                @Override
                public ResponseBody body() {
                    return body;
                }
            };
        }
    }
}
