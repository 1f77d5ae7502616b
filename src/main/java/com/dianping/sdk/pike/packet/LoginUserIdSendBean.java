/*
 * Packet that carries a user id under JSON key "u"; PikeGlobal.loginUserId fills it and sends it.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginUserIdSendBean extends BaseSendBean {

    /**
     * 登陆用户ID
     */
    @Expose
    @SerializedName("u")
    public String userId;

    @Override
    public int command() {
        return Packet.CMD_LOGIN_USER_ID_SEND;
    }
}
