/*
 * Carries a device maker name and an app version code, with dataApi starting at 2.
 */
package com.dianping.horaitv.model;

public class TvInfo {
    public String name; //制造商名称
    public int versionCode;
    public int dataApi = 2;   // 2：视频拉取接口

    public TvInfo(String name, int versionCode) {
        this.name = name;
        this.versionCode = versionCode;
    }
}
