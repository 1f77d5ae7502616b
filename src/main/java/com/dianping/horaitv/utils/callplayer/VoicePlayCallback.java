package com.dianping.horaitv.utils.callplayer;

/**
 * Each callback gets the path of the voice file it concerns.
 */
public interface VoicePlayCallback {

    void onPlayStart(String path);

    void onPlayEnd(String path);

    /**
     * 错误回调
     * @param errorInfo 错误说明
     * @param path 语音素材路径
     */
    void onPlayError(PlayErrorInfo errorInfo, String path);

}
