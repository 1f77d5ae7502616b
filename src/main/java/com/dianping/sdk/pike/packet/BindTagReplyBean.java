package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Maps the server's reply to a bind-tag request, read from JSON under short keys. It counts as
 * successful only when the status equals SUCCESS.
 */
public class BindTagReplyBean extends BaseReplyBean {

    /**
     * 业务ID
     */
    @Expose
    @SerializedName("b")
    public String bizId;

    /**
     * 我绑定的标签
     */
    @Expose
    @SerializedName("t")
    public Collection<String> tags;

    /**
     * 服务器回应状态码
     */
    @Expose
    @SerializedName("s")
    public int status;

    /**
     * Any status other than SUCCESS, including TO_MANY_TAGS, makes isStatusOk return false.
     */
    public static final int TO_MANY_TAGS = 0;
    public static final int SUCCESS = 1;

    @Override
    public boolean isStatusOk() {
        return status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_BIND_TAG_REPLY;
    }
}
