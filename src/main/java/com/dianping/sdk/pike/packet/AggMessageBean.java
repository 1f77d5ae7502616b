package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message in an aggregated fetch reply: its id under key m and its content under key c.
 */
public class AggMessageBean {

    /**
     * 消息ID
     */
    @Expose
    @SerializedName("m")
    public String messageId;

    /**
     * 消息内容
     */
    @Expose
    @SerializedName("c")
    public String message;
}
