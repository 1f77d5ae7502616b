package com.dianping.nvtunnelkit.tn;

import org.json.JSONObject;

/**
 * TNResponse 是一个 Socket 通道的收包对象。
 * 由收包的 TNResponseAdapter 创建并解析数据。
 */
public class TNResponse {

    /**
     * 请求的标记
     */
    public String id;

    public byte[] body;

    /**
     * 具体请求的返回码
     */
    public int statusCode;

    public JSONObject headers;

    /**
     * Set only by ack packets with a positive status when receipt failover is on.
     */
    public boolean hasSentToServer; // new Receipt 时使用，表明消息已经达到对端

    public String rawSecureLoad;

}
