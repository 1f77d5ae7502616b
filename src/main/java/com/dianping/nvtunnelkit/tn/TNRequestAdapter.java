/*
 * Turns a TNRequest into an outgoing SPackage. HTTP requests get their method, headers, URL, id
 * and optional timeout packed into a JSON plaintext header with the HTTP_REQUEST flag, while other
 * requests keep their own flag. The result is then framed by the tunnel's secure manager helper.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.kit.SPackage;

import org.json.JSONObject;

public class TNRequestAdapter {

    protected TNBaseTunnel mTNTunnel;

    /**
     * Must run before byteBufferFromTNRequest, which reads the tunnel set here to reach its secure
     * manager helper.
     */
    void init(TNBaseTunnel mNVTunnel) {
        this.mTNTunnel = mNVTunnel;
    }

    /**
     * 封装成Socket协议数据包
     */
    public SPackage byteBufferFromTNRequest(TNRequest request) throws Exception {
        SecureProtocolData data = new SecureProtocolData();
        if (request.isHttp) {
            JSONObject jobj = new JSONObject();
            jobj.put("m", request.method);
            jobj.put("h", request.headers == null ? new JSONObject() : request.headers);
            jobj.put("u", request.url);
            jobj.put("i", request.id);
            // A timeout of zero or less leaves out the "t" key entirely instead of sending a
            // non-positive value.
            if (request.timeout > 0)
                jobj.put("t", request.timeout);
            data.securePayload = jobj.toString();
            data.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        } else {
            data.flag = request.flag;
        }

        data.isSecure = request.isNeedEncrypt;
        data.id = request.id;
        data.source = request.buffer;
        data.zip = request.zip;
        return SPackage.from(mTNTunnel.getTNSecureManagerHelper().getProtocolData(data));
    }
}
