package com.dianping.horaitv.utils.lannet.data;

/**
 * A LAN frame of this older client: the same apiVersion, index, code and data as the NBConnect
 * message, so both share one encoder and decoder layout.
 */
public class Message extends com.meituan.diancan.nbconnect.core.Message {

    public Message(int index, int code, String data) {
        super(index, code, data);
    }

    public Message(int apiVersion, int index, int code, String data) {
        super(apiVersion, index, code, data);
    }
}
