package com.dianping.horaitv.utils.callplayer;

/**
 * isPlaying(false) may arrive several times in a row, e.g. when play fails.
 */
public interface OnMediaPlayerStateListener {


    /**
     * 播放状态
     * @param status true正在播放 false没有播放
     */
    void isPlaying(boolean status);


    /**
     * 错误回调
     */
    void onError();


    /**
     * 播放完毕
     */
    void onComplete();

}
