/*
 * Decoded reply to a login-by-user-id request, read from JSON keys "s" and "u". The login counts
 * as successful only when status equals SUCCESS.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginUserIdReplyBean extends BaseReplyBean {

    public static final int SUCCESS = 1;
    public static final int FAIL = 0;

    /**
     * 标识登陆请求处理结果
     */
    @Expose
    @SerializedName("s")
    public int status;

    /**
     * 登陆用户ID
     */
    @Expose
    @SerializedName("u")
    public String userId;

    @Override
    public boolean isStatusOk() {
        // Any value other than 1 is not ok, so FAIL (0) and any unknown code both return false.
        return status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_LOGIN_USER_ID_REPLY;
    }

}
