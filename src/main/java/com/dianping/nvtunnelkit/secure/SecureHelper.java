/*
 * Builds the SecureProtocolData for a distribution request. The flag is always set. The payload is
 * a JSON string with keys i, v, p and u, taken from the app id, app version, the PLATFORM constant
 * and unionid.
 */
package com.dianping.nvtunnelkit.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHelper {

  public static SecureProtocolData generateSecureProtocolDataForDistributionRequest(SecureInfo secureInfo) throws JSONException {
    SecureProtocolData data = new SecureProtocolData();
    data.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
    JSONObject json = new JSONObject();
    // With null secureInfo the returned data carries only the flag, and securePayload is left
    // unset.
    if (secureInfo == null) {
      return data;
    }
    json.put("i", secureInfo.appId);
    json.put("v", secureInfo.appVersion);
    json.put("p", SecureInfo.PLATFORM);
    json.put("u", secureInfo.unionid);
    data.securePayload = json.toString();
    return data;
  }
}
