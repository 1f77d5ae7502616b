package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 客户端登陆：the first frame of a link, with the app, the device and the business it serves.
 */
public class LoginSendBean extends BaseSendBean {

    @Expose
    @SerializedName("a")
    public int appId;

    /**
     * 设备的 unionId
     */
    @Expose
    @SerializedName("u")
    public String unionId;

    @Expose
    @SerializedName("b")
    public String bizId;

    @Expose
    @SerializedName("al")
    public String alias;

    @Override
    public int command() {
        return Packet.CMD_LOGIN_SEND;
    }
}
