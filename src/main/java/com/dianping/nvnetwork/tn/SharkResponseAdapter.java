/*
 * Runs the base handling for type-70 data first, then reads the payload as JSON to record an ack
 * for the request named by its "i" field.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.tn.TNResponseAdapter;
import com.dianping.nvtunnelkit.utils.StringUtils;

import org.json.JSONObject;

public class SharkResponseAdapter extends TNResponseAdapter {

    private static final String TAG = "SharkResponseAdapter";

    @Override
    protected void handlerDateType70(SecureProtocolData tunnelResponse) {
        super.handlerDateType70(tunnelResponse);
        try {
            // The bytes are decoded with the platform default charset. Any parse failure is only
            // logged, because the base handling has already run.
            JSONObject object = new JSONObject(new String(tunnelResponse.array));
            String reqId = object.optString("i", null);
            if (StringUtils.isNotEmpty(reqId)) {
                // A missing "s" counts as 0. The value is always stored as the ack code, but only
                // a positive value sets ack true and a negative one sets it false; zero leaves ack
                // unset.
                int result = object.optInt("s", 0);
                InnerStatusHelper.status(reqId).ackCode(result);
                if (result > 0) {
                    InnerStatusHelper.status(reqId).ack(true);
                } else if (result < 0) {
                    InnerStatusHelper.status(reqId).ack(false);
                }
            }
        } catch (Exception e) {
            Logger.shark(TAG, e);
        }
    }
}
