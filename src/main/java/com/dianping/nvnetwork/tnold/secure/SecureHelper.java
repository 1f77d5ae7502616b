/*
 * Builds a distribution-request packet whose payload is a JSON object of app id, version,
 * platform, union id and device CPU ABI plus model, turned into bytes.
 */
package com.dianping.nvnetwork.tnold.secure;

import android.os.Build;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHelper {
    public static SecureProtocolData generateSecureProtocolDataForDistributionRequest(SecureInfo secureInfo)
        throws JSONException {
        SecureProtocolData data = new SecureProtocolData();
        data.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();

        JSONObject headerJsonData = new JSONObject();

        // With null info the packet carries only its flag and has no payload.
        if (secureInfo == null) {
            return data;
        }

        headerJsonData.put("i", secureInfo.appId);
        headerJsonData.put("v", secureInfo.appVersion);
        // The platform is always written as 1, the same value as SecureInfo.PLATFORM.
        headerJsonData.put("p", 1);
        headerJsonData.put("u", secureInfo.unionid);

        String clientInfo = Build.CPU_ABI + " " + Build.MODEL;
        headerJsonData.put("c", clientInfo);

        // The JSON text is encoded with the platform default charset.
        data.securePayload = headerJsonData.toString().getBytes();
        return data;
    }
}
