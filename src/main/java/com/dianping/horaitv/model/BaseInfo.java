/*
 * Serializable base fields shared by several message models: a result code, timestamp, md5 string,
 * business type and table unionid.
 */
package com.dianping.horaitv.model;

import java.io.Serializable;

public class BaseInfo implements Serializable {
    public int code;
    public long time;
    public String md5;

    public String type;  //业务类型
    public String unionid; //桌台ID




    public BaseInfo() {
    }

    public BaseInfo(int code) {
        this.code = code;
    }
}
