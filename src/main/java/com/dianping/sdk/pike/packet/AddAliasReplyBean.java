/*
 * Maps the server's reply to an add-alias request, read from JSON under short keys. It counts as
 * successful only when the status equals SUCCESS.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class AddAliasReplyBean extends BaseReplyBean {

    /**
     * 业务ID
     */
    @Expose
    @SerializedName("b")
    public String bizId;

    /**
     * 我的别名列表
     */
    @Expose
    @SerializedName("al")
    public Collection<String> alias;

    /**
     * 服务器回应状态码
     */
    @Expose
    @SerializedName("s")
    public int status;
    /**
     * Any status other than SUCCESS, including TO_MANY_ALIAS, makes isStatusOk return false.
     */
    public static final int TO_MANY_ALIAS = 0;
    public static final int SUCCESS = 1;

    @Override
    public boolean isStatusOk() {
        return status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_ADD_ALIAS_REPLY;
    }


}
