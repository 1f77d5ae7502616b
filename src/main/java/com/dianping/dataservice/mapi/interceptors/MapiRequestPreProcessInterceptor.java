/*
 * Runs the single ProcessRequestHandler given at construction on every request and leaves
 * responses unchanged.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.support.annotation.NonNull;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

class MapiRequestPreProcessInterceptor extends BaseMapiInterceptor {

    private final BasicMApiRequest.ProcessRequestHandler preProcessor;

    public MapiRequestPreProcessInterceptor(BasicMApiRequest.ProcessRequestHandler preProcessor) {
        super("Mapi Pre Process");
        this.preProcessor = preProcessor;
    }

    @NonNull
    @Override
    Request handleRequest(Request request) {
        // A null result here is replaced by the incoming request in BaseMapiInterceptor, which
        // also logs a warning.
        return preProcessor.processRequest(request);
    }

    @NonNull
    @Override
    Response handleResponse(Response response) {
        return response;
    }
}
