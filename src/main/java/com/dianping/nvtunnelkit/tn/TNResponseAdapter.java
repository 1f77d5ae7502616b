/*
 * Decodes one received TNPackage into a TNResponse, which callers read through getTNResponse after
 * parse returns. parse rebuilds a SecureProtocolData from the package header and splits the
 * content into a two-byte plaintext length, an optional JSON plaintext header and a body. The
 * secure manager helper then decrypts the body, and parse routes the packet by flag. Key-exchange
 * packets go to the helper and produce no response; flag 69, flag 70, HTTP responses and every
 * other flag each go to their own handler. Handlers store their result with setResponse, and a
 * packet that stores nothing leaves the previous value in place.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.exception.DataSizeLimitException;
import com.dianping.nvtunnelkit.exception.TunnelErrorException;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TNResponseAdapter {

    protected ITNSendRecvControl mSendRecvControl;
    protected TNPackage mPackage;
    protected TNSecureManagerHelper mSecureProtocolHelper;

    private static final String TAG = LogTagUtils.logTag("TNResponseAdapter");
    /**
     * Holds the result of the latest parse. It stays null until a handler calls setResponse, and
     * parse never clears it.
     */
    private TNResponse mTNResponse;

    /**
     * Must run before parse. It takes the package to decode and the send/receive control, and
     * caches the control's secure manager helper for decryption and key handling.
     */
    void init(TNPackage nvPackage, ITNSendRecvControl sendRecvControl) {
        mSendRecvControl = sendRecvControl;
        mSecureProtocolHelper = mSendRecvControl.getTNSecureManagerHelper();
        this.mPackage = nvPackage;
    }

    /**
     * 解析具体数据包
     * @throws Throwable
     */
    public void parse() throws Throwable {
        long beginTime = System.currentTimeMillis();

        try {
            int flag;
            SecureProtocolData data = new SecureProtocolData();
            // Masking with 0xFF keeps only the low eight bits as an unsigned value, so -70 becomes
            // 186.
            data.version = this.mPackage.version() & 0xFF;
            data.deviceType = this.mPackage.deviceType() & 0xFF;
            data.flag = flag = this.mPackage.flag() & 0xFF;
            data.isSecure = this.mPackage.secure() == 1;
            int contentLength = this.mPackage.contentLength();
            // 单包上限 5M
            if (contentLength > 5242880) {
                // Records the oversized length with the peer IP before rejecting the packet, using
                // an empty address when the package has no connection. The limit 5242880 is 5 ×
                // 1024 × 1024 bytes.
                String addr = mPackage.connection() != null ? mPackage.connection().getAddressIp() : "";
                Monitor.getInstance().pv4(0, "tunnel_receive_data_size_overflow", 0, 2, 200, 0, contentLength, 0, addr, addr);
                throw new DataSizeLimitException("buffer > 5M",contentLength);
            }
            if (contentLength > 0) {
                ByteBuffer buffer = this.mPackage.data();
                // The content begins with a signed two-byte length of the plaintext header.
                short insecureLength = buffer.getShort();
                // Rejects a negative length, or one that would read past the buffer or past the
                // content after the two length bytes, so the header read stays inside the buffer.
                if (insecureLength < 0 || insecureLength > buffer.remaining()
                        || insecureLength > contentLength - 2) {
                    throw new DataParseException("invalid insecure length: " + insecureLength);
                }
                // 有可能没有明文
                if (insecureLength > 0) {
                    byte[] insecureBytes = new byte[insecureLength];
                    // 读取header
                    buffer.get(insecureBytes, 0, insecureLength);
                    // The plaintext is kept as a string because decryption and type-69 handling
                    // read it later. A parsable JSON header may carry the zip mode under "z";
                    // invalid JSON is only logged and leaves zip unchanged.
                    data.noSecureLength = insecureLength;
                    data.payload = new String(insecureBytes);
                    try {
                        JSONObject headerJson = new JSONObject(data.payload);
                        if (headerJson.has("z")) {
                            data.zip = headerJson.getInt("z");
                        }
                    } catch (JSONException e) {
                        Logger.shark(e);
                    }
                }
                // 读取body
                int left = contentLength - insecureLength - 2;
                if (left > 0) {
                    if (left > buffer.remaining()) {
                        throw new DataParseException("invalid body length: " + left);
                    }
                    // body
                    byte[] body = new byte[left];
                    buffer.get(body, 0, left);
                    data.array = body;
                }
            }
            Logger.d(TAG, String.format("handle data packet flag: %s.", flag));

            // Replaces data.array in place when the packet is secure and its header has "b" and
            // "t", so the handlers below see the decrypted body.
            mSecureProtocolHelper.decodeDataPacket(data);

            // Key-exchange packets are consumed by the helper and end parsing without storing a
            // response.
            if (mSecureProtocolHelper.isKeyGenerateHandled(data, this.mPackage.connection())) {
                Logger.shark(TAG, "to handle key generate.");
                return; 
            }

            // Any flag that is not 69, 70 or HTTP_RESPONSE falls through to the generic handler,
            // which keeps only the body.
            if (data.flag == 69) {
                Logger.shark(TAG, "to handle key type 69.");
                handlerDateType69(data);
            } else if (data.flag == 70) { // ack
                handlerDateType70(data);
            } else if (data.flag == SecureProtocol.DataPacketType.HTTP_RESPONSE.getType()) {
                handlerHttpResponse(data);
            } else {
                handlerOtherDataPacketProtocol(data);
            }
        } catch (Throwable t) {
            // Errors are logged and rethrown unchanged, so the caller decides how to react to a
            // bad packet.
            Logger.shark(TAG, "parse data err.", t);
            throw t;
        } finally {
            long time = System.currentTimeMillis() - beginTime;
            boolean sharkParseLog = true;
            // sharkOrDebug receives true only when parsing took more than 500 ms: 501 ms sets it
            // and 500 ms does not.
            if (time <= 500L) {
                sharkParseLog = false;
            }
            Logger.sharkOrDebug(TAG, String.format("parse data time: %s ms.", time), sharkParseLog);
        }
    }

    /**
     * Parses the body with the packet's zip mode, stores the response, and then passes the secure
     * load's "s" as encryptFlag so the helper can react to a secure exception. Any failure, such
     * as a missing "i" or "c", stores status -148 instead of throwing. Other fields stay empty
     * unless the failure came after formParseData returned.
     */
    protected void handlerHttpResponse(SecureProtocolData data) {
        TNResponse tnResponse = new TNResponse();
        try {
            SecureTools.ParseData parseData = SecureTools.parseData(data.zip, data.array);
            JSONObject secureLoadJson = new JSONObject(parseData.secureLoad);
            tnResponse = formParseData(parseData, true);
            setResponse(tnResponse);
            // A missing "s" passes -1 on as the encryptFlag.
            data.encryptFlag = secureLoadJson.optInt("s", -1);
            mSecureProtocolHelper.checkHandlerSecureProtocol(data, mPackage.connection());

        } catch (Throwable e) {
            Logger.shark(TAG, "handler http data err.", e);
            tnResponse.statusCode = -148;
            setResponse(tnResponse);
        }
    }

    protected void setResponse(TNResponse tnResponse) {
        mTNResponse = tnResponse;
    }

    public TNResponse getTNResponse() {
        return mTNResponse;
    }

    /**
     * 解析安全协议数据
     * @param parseData
     * @param isRespond 为true则从 secureLoad 中解析 id、返回码和 headers.
     * @return
     * @throws JSONException
     */
    private TNResponse formParseData(SecureTools.ParseData parseData, boolean isRespond) throws JSONException {

        // A null parseData yields an empty response rather than null.
        TNResponse tnResponse = new TNResponse();
        if (parseData == null)
            return tnResponse;

        tnResponse.body = parseData.rsp;

        tnResponse.rawSecureLoad = parseData.secureLoad;
        // Only HTTP responses read metadata from the secure load. getString and getInt throw
        // JSONException when "i" or "c" is missing, while absent headers leave headers null.
        if (isRespond) {
            JSONObject jobj = new JSONObject(parseData.secureLoad);
            tnResponse.id = jobj.getString("i");
            tnResponse.statusCode = jobj.getInt("c");
            tnResponse.headers = jobj.optJSONObject("h");
        }

        return tnResponse;
    }

    /**
     * Handles a flag-69 packet. An empty plaintext header ends it after a log line; otherwise the
     * secure load's "s" goes to the secure manager and is then mapped to an error response keyed
     * by the plaintext "i". Exceptions are logged and swallowed, so a malformed packet stores no
     * response.
     */
    private void handlerDateType69(SecureProtocolData data) {
        if (SecureTools.isEmpty(data.payload)) {
            Logger.shark(TAG, "type69 payload is empty.");
            return;
        }
        try {
            SecureTools.ParseData parseData = SecureTools.parseData(data.zip, data.array);

            if (SecureTools.isEmpty(parseData.secureLoad)) {
                Logger.shark(TAG, "type69 secureLoad is empty.");
                return;
            }
            JSONObject struc = new JSONObject(parseData.secureLoad);
            if (struc.has("s")) {
                data.encryptFlag = struc.getInt("s");
                mSecureProtocolHelper.handlerSecureProtocol(data, mPackage.connection());
            }
            JSONObject insecure = null;
            if (!SecureTools.isEmpty(data.payload)) {
                insecure = new JSONObject(data.payload);
            }
            handlerErrorStatus(struc, insecure);
        } catch (Exception e) {
            Logger.shark(TAG, "type69 handler error.", e);
        }

    }

    /**
     * Builds an error response whose request id comes from the plaintext header when present. "s"
     * is mapped to a negative status, for example KEY_EXPIRED_RESPONSE gives -140. An "s" matching
     * none of the four types leaves statusCode 0, and a missing "s" gives -144. Either code is
     * reported to Monitor and stored.
     */
    protected void handlerErrorStatus(JSONObject data, JSONObject insecureData) throws Exception {
        TNResponse tnResponse = new TNResponse();
        String addr = mPackage.connection() != null ? mPackage.connection().getAddressIp() : "";
        if (insecureData != null && insecureData.has("i")) {
            tnResponse.id = insecureData.getString("i");
        }
        if (data.has("s")) {
            int status = data.getInt("s");
            if(status == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()){
                tnResponse.statusCode = -140;
            }
            else if(status == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()){
                tnResponse.statusCode = -141;
            }
            else if(status == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()){
                tnResponse.statusCode = -142;
            }
            else if(status == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType()){
                tnResponse.statusCode = -143;
            }

        } else {
            tnResponse.statusCode = -144; // not distributed.
        }
        Monitor.getInstance().pv4(0, "tunnel_type_key_error", 1, 2, tnResponse.statusCode, 0, 0, 0, addr, "");

        setResponse(tnResponse);

    }

    /**
     * Handles an ack whose JSON body carries the request id under "i" and a status under "s". A
     * known session is notified first, then status -1 is reported and thrown as
     * TunnelErrorException, which the catch below only logs. With receipt failover on, a positive
     * status stores a delivered receipt, and a negative status with an id stores a failure.
     */
    protected void handlerDateType70(SecureProtocolData data) {

        try {
            JSONObject jsonObject = new JSONObject(new String(data.array));
            // A missing "i" yields a null id, which makes the failure branch below skip; a missing
            // "s" reads as 0, which stores nothing.
            String id = jsonObject.optString("i", null);
            int status = jsonObject.optInt("s", 0);

            TNSession session = mSendRecvControl.getSession(id);
            if (session != null) {
                mSendRecvControl.handleAckReceived(session);
            }
            if (status == -1) {
                String addr = mPackage.connection() != null ? mPackage.connection().getAddressIp() : "";
                // 严重错误
                Monitor.getInstance().pv4(0, "tunnel_ack_serious_error", 1, 2, status, 0, 0, 0, addr, "");
                throw new TunnelErrorException("ack received -1.");
            }

            if (!mSendRecvControl.isUseReceiptFailover()) { // 不使用failover则直接退出
                return;
            }
            // 消息送达
            if (status > 0) {
                TNResponse tnResponse = new TNResponse();
                tnResponse.id = id;
                tnResponse.hasSentToServer = true;
                setResponse(tnResponse);
            }
            if (status < 0 && StringUtils.isNotEmpty(id)) {
                TNResponse tnResponse = new TNResponse();
                tnResponse.id = id;
                // The monitor gets the ack status shifted by 190, so -2 becomes -192, while the
                // stored response always carries -162.
                int cachedStatusCode = status-190;

                tnResponse.statusCode = -162;
                setResponse(tnResponse);
                String addr = mPackage.connection() != null ? mPackage.connection().getAddressIp() : "";
                // The reported URL comes from the matching session's request when one exists,
                // otherwise null.
                String url = session == null || session.request == null ? null : session.request.url;
                Monitor.getInstance().pv4(0, "tunnel_response_parse_failed", 1, 2, cachedStatusCode, 0, 0, 0, addr, url);
            }
        } catch (Throwable e) {
            Logger.shark(TAG, "handler ack data err.", e);
        }
    }

    /**
     * Generic fallback: the body is parsed with the packet's zip mode, but id, status and headers
     * are not read. The stored response has only body and raw secure load.
     */
    protected void handlerOtherDataPacketProtocol(SecureProtocolData data) throws Exception {
        Logger.shark(TAG, String.format("handle other data packet flag: %s.", data.flag));

        SecureTools.ParseData parseData = SecureTools.parseData(data.zip, data.array);
        TNResponse tnResponse = formParseData(parseData, false);
        setResponse(tnResponse);
    }

}
