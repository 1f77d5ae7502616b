/*
 * Decoded reply to a logout-by-user-id request, holding only the result code under "s".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutUserIdReplyBean extends BaseReplyBean {

    public static final int SUCCESS = 1;

    /**
     * 标识登出请求结果
     */
    @Expose
    @SerializedName("s")
    public int status;

    @Override
    public boolean isStatusOk() {
        // Any status other than 1 is not ok; no FAIL constant is declared here.
        return status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_LOGOUT_USER_ID_REPLY;
    }

}
