/*
 * Applies the request's own post-processing handler, taken from the BasicMApiRequest stored as the
 * request tag. When the risk component is enabled, requests pass through instead. Responses are
 * never changed.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

class MapiRequestPostProcessInterceptor extends BaseMapiInterceptor {

    public MapiRequestPostProcessInterceptor() {
        super("Mapi Force Sign");
    }

    @NonNull
    @Override
    Request handleRequest(Request request) {
        // The same flag also suppresses the yoda headers in MapiProtocolInterceptor.
        if (MapiConfig.get().isRiskComponentEnabled()) {
            return request;
        } else {
            return applyPostRequestProcessor(request, extractPostRequestProcessor(request));
        }
    }

    @NonNull
    @Override
    Response handleResponse(Response response) {
        return response;
    }

    @Nullable
    private BasicMApiRequest.ProcessRequestHandler extractPostRequestProcessor(@NonNull Request request) {
        Object tag = request.tag();
        // Requests with no tag, or tagged with another type, get no handler and pass through
        // unchanged.
        return tag instanceof BasicMApiRequest ?
                ((BasicMApiRequest) tag).getProcessRequestHandler() : null;
    }

    @NonNull
    private Request applyPostRequestProcessor(@NonNull Request request,
                                              @Nullable final BasicMApiRequest.ProcessRequestHandler handler) {
        if (handler != null) {
            Request processedReq = null;
            try {
                processedReq = handler.processRequest(request);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // A handler that throws or returns null leaves the incoming request in place.
            return processedReq == null ? request : processedReq;
        } else {
            return request;
        }
    }
}
