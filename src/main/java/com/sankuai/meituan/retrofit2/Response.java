package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

/**
 * The raw answer and its body converted to T (null when the status is not 2xx; the raw body is
 * then the error body).
 */
public final class Response<T> {
    private final RawResponse raw;
    private final T body;
    private final ResponseBody errorBody;

    Response(RawResponse raw, T body) {
        this(raw, body, null);
    }

    private Response(RawResponse raw, T body, ResponseBody errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    /** An error answer whose body is the given one, whatever the raw response holds. */
    public static <T> Response<T> error(ResponseBody body, RawResponse raw) {
        return new Response<>(raw, null, body);
    }

    static <T> Response<T> error(RawResponse raw) {
        return new Response<>(raw, null, raw.body());
    }

    public int code() {
        return raw.code();
    }

    public String message() {
        return raw.reason();
    }

    public String url() {
        return raw.url();
    }

    /** The raw response's headers; none when it has none. */
    public Headers headers() {
        return Headers.of(raw.headers());
    }

    public boolean isSuccessful() {
        return raw.code() >= 200 && raw.code() < 300;
    }

    public T body() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }

    public RawResponse raw() {
        return raw;
    }
}
