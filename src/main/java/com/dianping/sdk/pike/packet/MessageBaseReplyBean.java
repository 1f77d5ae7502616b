package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a sent message: the server's status, read by the subclass rules.
 */
public abstract class MessageBaseReplyBean extends BaseReplyBean {

    /**
     * 服务器回应状态码
     */
    @Expose
    @SerializedName("s")
    public int status;
}
