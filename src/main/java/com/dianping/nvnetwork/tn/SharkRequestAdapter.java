/*
 * Wraps the package built by the base adapter in a SharkPackage tagged with the request id, which
 * SharkConnection.write reads to record per-request status.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.tn.TNRequest;
import com.dianping.nvtunnelkit.tn.TNRequestAdapter;

public class SharkRequestAdapter extends TNRequestAdapter {
    @Override
    public SPackage byteBufferFromTNRequest(TNRequest req) throws Exception {
        SPackage pack = super.byteBufferFromTNRequest(req);
        SharkPackage check = new SharkPackage(pack);
        check.setReqId(req.id);
        return check;
    }
}
