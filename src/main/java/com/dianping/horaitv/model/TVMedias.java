/*
 * Pairs a result code with a list of media entries and a dataType that says which of the TYPE_
 * requests the list answers. The code field is inherited from BaseInfo and is exposed here again
 * through getCode and setCode.
 */
package com.dianping.horaitv.model;

import java.util.List;

public class TVMedias extends BaseInfo {

    //请求所有视频信息
    public static final int TYPE_All = 0;
    //请求后台视频信息
    public static final int TYPE_NET_MEDIA = 1;
    //请求本地视频
    public static final int TYPE_TV_LOCAL = 2;
    //请求删除后台视频
    public static final int TYPE_DEL = 3;
    //请求回收本地视频
    public static final int TYPE_RECYCLE = 4;


    private List<MediaInfo> netMediaInfos;
    private int dataType;

    /**
     * The constructor takes dataType as given and does not check it against the TYPE_ constants.
     * The list is stored as passed, and a null list stays null.
     */
    public TVMedias(int code, int dataType, List<MediaInfo> videos) {
        this.code = code;
        this.dataType = dataType;
        this.netMediaInfos = videos;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<MediaInfo> getMediaInfos() {
        return netMediaInfos;
    }

    public void setMediaInfos(List<MediaInfo> videos) {
        this.netMediaInfos = videos;
    }

}
