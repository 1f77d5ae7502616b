package com.dianping.horaitv.utils.callplayer;

/**
 * One entry of CustomVoiceInfo.tableNoVoice: the token key and the url of its voice file.
 */
public class TableVoiceInfo {
    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
