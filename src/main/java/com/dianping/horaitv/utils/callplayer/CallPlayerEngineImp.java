package com.dianping.horaitv.utils.callplayer;

/**
 * Contract for turning a content string into speech; results come back only through the callback
 * set by setPlayCallback.
 */
public interface CallPlayerEngineImp {
    /**
     * 播放声音
     */
    void playVoice(String content);

    /**
     * 是否正在播放
     */
    boolean isPlaying();

    /**
     * 设置播放回调
     */
    void setPlayCallback(VoicePlayCallback call);

    /**
     * 停止音乐播放
     */
    void stopVoice();

    /**
     * 获取当前音包id
     *
     * @return 音包id, 使用默认音包返回0
     */
    long getVoicePackageId();

    /**
     * 设置当前音包id，使用默认本地音包请传入0
     *
     * @param voiceTableStatus      0:未开台；1、已开台
     * @param defaultVoicePackageId 大cc默认音包id，没有则传0
     */
    void setVoicePackageId(long voicePackageId, int voiceTableStatus, int defaultVoicePackageId);

    /**
     * 设置播放倍速
     */
    void setSpeed(float speed);

    /**
     * 释放资源
     */
    void release();
}
