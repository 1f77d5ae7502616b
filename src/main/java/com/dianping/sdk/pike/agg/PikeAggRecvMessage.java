/*
 * An aggregated message that adds an aggregation id and a string body to PikeMessage. getBizId
 * only forwards to the inherited getBzId.
 */
package com.dianping.sdk.pike.agg;

import com.dianping.sdk.pike.message.PikeMessage;

/**
 * 接收到的聚合消息
 */
public class PikeAggRecvMessage extends PikeMessage {

    //来自于 PikeMessage 的 bzId 字段
    public String getBizId() {
        return super.getBzId();
    }

    //聚合id
    private String aggId;
    public String getAggId() {
        return aggId;
    }

    public void setAggId(String aggId) {
        this.aggId = aggId;
    }

    //业务消息体
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
