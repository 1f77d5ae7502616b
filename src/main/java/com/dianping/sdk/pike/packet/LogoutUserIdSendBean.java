/*
 * Packet with no fields, sent by PikeGlobal.logoutUserId; its command alone identifies it.
 */
package com.dianping.sdk.pike.packet;

public class LogoutUserIdSendBean extends BaseSendBean {

    @Override
    public int command() {
        return Packet.CMD_LOGOUT_USER_ID_SEND;
    }
}
