/*
 * Decoded reply to a logout-by-business-id request, holding the result under "s" and the business
 * id under "b". It is ok only when status is SUCCESS.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutBizIdReplyBean extends BaseReplyBean {

    public static final int SUCCESS = 1;
    public static final int FAIL = 0;

    /**
     * 标识登出请求结果
     */
    @Expose
    @SerializedName("s")
    public int status;

    /**
     * 登出业务id
     */
    @Expose
    @SerializedName("b")
    public String bizId;

    @Override
    public boolean isStatusOk() {
        // For example, status 0 (FAIL) or 5 both return false; only 1 returns true.
        return this.status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_LOGOUT_BIZ_ID_REPLY;
    }

}
