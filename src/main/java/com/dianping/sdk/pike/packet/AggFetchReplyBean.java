package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class AggFetchReplyBean extends BaseReplyBean {
    /**
     * 业务ID
     */
    @Expose
    @SerializedName("b")
    public String bizId;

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
     * 下次轮询时间
     */
    @Expose
    @SerializedName("pt")
    public long nextPollingTimeout;

    /**
     * 上次收到的消息数
     */
    public int lastReceiveCount;

    /**
     * 上次收到的有效消息数
     */
    public int lastReceiveValidCount;

    @Expose
    @SerializedName("ri")
    public int reportInterval;

    /**
     * 消息列表
     */
    @Expose
    @SerializedName("ms")
    public Collection<AggMessageBean> messages;

    /**
     * isStatusOk is not overridden, so the base class treats every fetch reply as ok.
     */
    @Override
    public int command() {
        return Packet.CMD_AGG_FETCH_MESSAGES_REPLY;
    }
}
