/*
 * Callbacks through which a service reports a request's success or failure, with its answer.
 */
package com.dianping.dataservice;

public interface RequestHandler<T extends Request, R> {
    void onRequestFinish(T req, R resp);

    void onRequestFailed(T req, R resp);
}
