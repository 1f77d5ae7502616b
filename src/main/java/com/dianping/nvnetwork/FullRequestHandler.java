/*
 * A request handler that is also told when a request starts and how it progresses.
 */
package com.dianping.nvnetwork;

public interface FullRequestHandler extends RequestHandler {
    void onRequestStart(Request request);

    void onRequestProgress(Request request, int current, int total);
}
