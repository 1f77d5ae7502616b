package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestHandler;

/**
 * Runs mapi requests either asynchronously, reporting to a handler, or blocking via execSync, and
 * aborts pending ones.
 */
public interface MApiService {
    void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler);

    MApiResponse execSync(MApiRequest request);

    void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning);
}
