package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * One invocation of a service method.
 */
public interface Call<T> {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    /** The request this call sends. */
    Request request();
}
