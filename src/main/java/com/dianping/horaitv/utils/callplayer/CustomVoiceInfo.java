/*
 * Holds the fields of one custom voice entry as a mutable bean with one getter and setter per
 * field. It does no checking or conversion, so each getter returns exactly the value last set, or
 * the field's default if none was set.
 */
package com.dianping.horaitv.utils.callplayer;

public class CustomVoiceInfo {
    /**
     * The id is boxed and so stays null until set, while every int field below defaults to 0.
     */
    private Long id;
    private String name;
    private int status;
    private String callNoInstruct;
    private String tableNoVoice;
    private int downloadComplete;
    private int tableNoVoiceStatus;
    private int downloadState; // 音频下载状态

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCallNoInstruct() {
        return callNoInstruct;
    }

    public void setCallNoInstruct(String callNoInstruct) {
        this.callNoInstruct = callNoInstruct;
    }

    public String getTableNoVoice() {
        return tableNoVoice;
    }

    public void setTableNoVoice(String tableNoVoice) {
        this.tableNoVoice = tableNoVoice;
    }

    public int getDownloadComplete() {
        return downloadComplete;
    }

    public void setDownloadComplete(int downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public int getTableNoVoiceStatus() {
        return tableNoVoiceStatus;
    }

    public void setTableNoVoiceStatus(int tableNoVoiceStatus) {
        this.tableNoVoiceStatus = tableNoVoiceStatus;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
