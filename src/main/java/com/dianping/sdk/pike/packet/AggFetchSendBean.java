package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Builds a request to pull messages from one aggregated stream, identified by business id, alias
 * and stream id. It sends the latest timestamp and message id it holds, the number of messages
 * wanted, and the counts taken from the previous reply.
 */
public class AggFetchSendBean extends BaseSendBean {
    /**
     * 业务ID
     */
    @Expose
    @SerializedName("b")
    public String bizId;

    /**
     * 我的别名
     */
    @Expose
    @SerializedName("l")
    public String alias;

    /**
     * 数据流ID
     */
    @Expose
    @SerializedName("r")
    public String aggId;

    /**
     * 最新的消息时间
     */
    @Expose
    @SerializedName("lt")
    public long latestTimestamp;

    /**
     * 最新消息ID
     */
    @Expose
    @SerializedName("lm")
    public String latestMessageId;

    /**
     * 拉取消息的个数
     */
    @Expose
    @SerializedName("c")
    public int count;


    /**
     * 上次回包的收包量
     */
    @Expose
    @SerializedName("lc")
    public int lastReceiveCount;

    /**
     * 上次回包的有效包量
     */
    @Expose
    @SerializedName("lvc")
    public int lastReceiveValidCount;
    @Override
    public int command() {
        return Packet.CMD_AGG_FETCH_MESSAGES_SEND;
    }

    /**
     * Overrides the empty default in BaseSendBean with a fixed label for this request.
     */
    @Override
    public String monitorCommand() {
        return "pike_agg_pull";
    }
}
