package com.sankuai.meituan.retrofit2;

/**
 * Sees the answer of an enqueued call on the main thread before its callback; returning true
 * means the interceptor has taken over delivery to the callback.
 */
public interface ResponseInterceptor {
    boolean intercept(Call call, Response response, Callback callback);
}
