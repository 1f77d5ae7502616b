/*
 * Declares the contract that a video player view fulfils: it sets a source, controls playback,
 * handles volume and parent-size changes, and reports progress and state changes to callbacks. The
 * integer state constants describe the player lifecycle, which callers read through getCurState.
 */
package com.dianping.horaitv.view.player;

import android.media.MediaPlayer;

public interface IPlayer {

    public void setVideoPath(String url);

    public void start();

    public void seekTo(int ms);

    public void pause();

    public void release();

    /**
     * Height comes before width; MediaPlayView calls this with (h, w).
     */
    public void onParentSizeChange(int height, int width);

    public boolean isPlaying();

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void closeVolume();

    void openVolume();

    /**
     * MediaPlayView compares these with its own last laid-out width and height to decide whether a
     * same-size layout still needs forwarding.
     */
    int maxMeasW();

    int maxMeasH();

    int getDuration();

    String getUrl();

    void setOnProgressLister(OnProgressLister onProgressLister);

    interface OnProgressLister {
        public void onProgress(String progress, String curProgress, int duration, int curProgressLong);

        public void onVideoSizeSmallThanDevice(boolean smallerThanDevice);
    }

    void setOnStateChangedListener(OnStateChangedListener onStateChangedListener);

    /**
     * MediaPlayView also returns STATE_ERROR when it has no player at all.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;

    interface OnStateChangedListener {

        public void onStateChanged(int state);

        public void onCreate();

        public void onStarted();

        public void onPaused();

        public void onError();

        public void onCompleted();

        public void onRelease();
    }

    int getCurState();

    void setCurrentState(int state);
}
