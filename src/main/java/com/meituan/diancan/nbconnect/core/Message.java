/*
 * Plain value object for one LAN frame: CustomEncoder writes its three ints, a length and UTF-8
 * data, CustomDecoder rebuilds it, and HeartTask and NettyDevice create it.
 */
package com.meituan.diancan.nbconnect.core;

import java.io.Serializable;

/**
 * 一帧消息: 头部 apiVersion, index, code, 数据长度 (各 4 字节), 然后是 UTF-8 的数据
 */
public class Message implements Serializable {
    private int apiVersion;
    private int index;
    private int code;
    private String data;

    public Message(int index, int code, String data) {
        // apiVersion has no setter, so a value other than 0 can only be set through the
        // four-argument constructor.
        this(0, index, code, data);
    }

    public Message(int apiVersion, int index, int code, String data) {
        this.apiVersion = apiVersion;
        this.index = index;
        this.code = code;
        // data may be null; CustomEncoder sends null as zero bytes, so the receiver gets an empty
        // string.
        this.data = data;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Message{apiVersion=" + apiVersion + ", index=" + index + ", code=" + code + ", data=" + data + "}";
    }
}
