/*
 * Fetcher that fails at once. fetch reports the start and then completion with the default
 * response, and the overridden setCompleted first sets the request's status error code to -172.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

public class TimeoutDataFetcher extends BaseDataFetcher {

    @Override
    public void fetch(Request req, Callback callback) {
        setStarted(req, callback);
        setCompleted(req, getDefaultResponse(), callback);
    }

    @Override
    protected void setCompleted(Request request, Response response, Callback callback) {
        // A null request skips the status update but still completes.
        if(request!=null){
            // mark the request as timed out
            InnerStatusHelper.status(request.reqId()).errorCode(-172);
        }
        super.setCompleted(request, response, callback);
    }
}
