package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One topic entry of a sync reply: the topic name "t", its number "ti" and its offset "os".
 */
public class SyncTopicBean {

    @Expose
    @SerializedName("t")
    public String topic;

    @Expose
    @SerializedName("ti")
    public int topicInt;

    @Expose
    @SerializedName("os")
    public int offset;
}
