package com.dianping.nvlbservice;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

/**
 * Carries a load-balancer request over whatever channel the caller has (plain HTTP in
 * DefaultHttpFetcher, the default tunnel in SharkTunnelService).
 */
public interface ILBDataFetcher {

    Response execSync(Request request);
}
