/*
 * Holds one parsed tunnel frame, either a ping or a data packet. For data packets, setHeader reads
 * four bytes: version, device type, flag and secure bit. setContent then splits the content into a
 * plaintext header with a 2-byte length prefix, whose JSON key "z" sets the zip type, followed by
 * the remaining payload bytes.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvtunnelkit.logger.Logger;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TNPackage {

    //tunnel package type
    public static final int PKG_TYPE_PING = 0;
    public static final int PKG_TYPE_DATA = 1;

    public int parseCount = 0;

    private int mPkgType; //0:ping 1:data
    private SecureProtocolData mData;
    private int mContentLength;
    private long receivedTimestamp;
    private long decryptElapse;

    /**
     * Only data packets get a SecureProtocolData, so setHeader and setContent must be called only
     * on them; a ping has no data and a fixed content length of 1.
     */
    public TNPackage(int pkgType) {
        this.mPkgType = pkgType;
        if (this.mPkgType == PKG_TYPE_DATA) {
            mData = new SecureProtocolData();
        } else {
            mContentLength = 1;
        }
    }

    public TNPackage(int pkgType, long receivedTimestamp, long decryptElapse) {
        this(pkgType);
        this.receivedTimestamp = receivedTimestamp;
        this.decryptElapse = decryptElapse;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public long getDecryptElapse() {
        return decryptElapse;
    }

    public int pkgType() {
        return mPkgType;
    }

    public int contentLength() {
        return mContentLength;
    }

    public SecureProtocolData data() {
        return mData;
    }

    void setHeader(ByteBuffer buffer) {
        // The & 0xff mask turns each signed byte into the range 0 to 255; the secure flag uses
        // only the low bit of the fourth byte.
        mData.version = buffer.get() & 0xff;
        mData.deviceType = buffer.get() & 0xff;
        mData.flag = buffer.get() & 0xff;
        mData.isSecure = (buffer.get() & 1) == 1;
    }

    void setContent(ByteBuffer buffer) {
        // The length comes from capacity, not remaining, so the buffer must hold exactly the
        // content with the header length at its current position; a null buffer gives length 0 and
        // leaves the data empty.
        mContentLength = buffer != null ? buffer.capacity() : 0;
        if (mContentLength <= 0)
            return;

        short headerLen = buffer.getShort();
        if (headerLen > 0) {
            byte[] headerByte = new byte[headerLen];
            buffer.get(headerByte, 0, headerLen);

            mData.noSecureLength = headerLen;
            mData.payload = new String(headerByte);

            // If the header is not valid JSON, the error is only logged and zip keeps its previous
            // value.
            try {
                JSONObject noSecureJson = new JSONObject(mData.payload);
                if (noSecureJson.has("z")) {
                    mData.zip = noSecureJson.getInt("z");
                }
            } catch (JSONException e) {
                Logger.shark(e);
            }
        }
        // The 2 subtracts the length prefix; for example, capacity 100 with headerLen 30 gives 100
        // - 30 - 2 = 68 payload bytes.
        int payloadLen = mContentLength - headerLen - 2;
        if (payloadLen > 0) {
            byte[] payloadBuffer = new byte[payloadLen];
            buffer.get(payloadBuffer, 0, payloadLen);
            mData.array = payloadBuffer;
        }
    }
}
