/*
 * Handler that also hears when a request starts and how far it has progressed.
 */
package com.dianping.dataservice;

public interface FullRequestHandle<T extends Request, R> extends RequestHandler<T, R> {
    void onRequestStart(T req);

    void onRequestProgress(T req, int count, int total);
}
