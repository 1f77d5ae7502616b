/*
 * Callbacks for a finished request: success or failure, each with its response.
 */
package com.dianping.nvnetwork;

public interface RequestHandler {
    void onRequestFinish(Request request, Response response);

    void onRequestFailed(Request request, Response response);
}
