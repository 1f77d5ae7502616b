/*
 * Server's answer to a client login; isStatusOk holds only when the "s" status equals SUCCESS (1),
 * so 0 or any other value means failure.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginReplyBean extends BaseReplyBean {

    public static final int SUCCESS = 1;

    /**
     * 登陆结果
     */
    @Expose
    @SerializedName("s")
    public int status;

    @Override
    public boolean isStatusOk() {
        return status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_LOGIN_REPLY;
    }
}
