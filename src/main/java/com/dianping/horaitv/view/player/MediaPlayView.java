/*
 * Wraps a lazily created player child inside a FrameLayout and forwards playback, volume, listener
 * and layout-size calls to it. Nothing exists until the first setVideoPath with a non-empty URL,
 * so most other calls do nothing before that. That call builds either a TextureMediaPlayer or a
 * SurfaceMediaPlayer and sends http URLs through a caching proxy, with this view as its cache
 * listener. Detaching from the window unregisters that listener and tears the player down, so the
 * next setVideoPath builds a fresh one.
 */
package com.dianping.horaitv.view.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dianping.horaitv.fragment.media.MediaPlayerStatusManager;
import com.dianping.horaitv.service.VideoCacheManager;
import com.dianping.horaitv.utils.SpUtil;

import java.io.File;

/**
 * 自定义视频播放类
 */

public class MediaPlayView extends FrameLayout implements CacheListener {


    /**
     * Kept so that setVideoPath can hand it to the player, including a player created after the
     * listener was set.
     */
    private IPlayer.OnStateChangedListener onStateChangedListener;


    /**
     * The last non-zero size seen in onLayout; zero means no layout has been recorded yet.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * This is null until the first setVideoPath with a non-empty URL, and it is set back to null
     * on detach.
     */
    IPlayer videoPlayer;//视频播放器
    private boolean canUseBlur;
    private IPlayer.OnProgressLister onProgressLister;

    public MediaPlayView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MediaPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Log.e("MediaPlayView", "w=" + this.getWidth() + " h=" + this.getHeight());

        int w = getWidth();
        int h = getHeight();

        // Zero-size passes are ignored, so a stored size never drops back to zero.
        if (w == 0 || h == 0) {
            return;
        }


        if (lastHeight == 0 || lastWidth == 0) {
            lastHeight = h;
            lastWidth = w;
            return;
        }

        if (lastHeight == h && lastWidth == w) {
            if (videoPlayer != null && videoPlayer.maxMeasW() == lastWidth && videoPlayer.maxMeasH() == lastHeight) {
                return;
            }
        }

        lastHeight = h;
        lastWidth = w;

        if (videoPlayer != null){
            videoPlayer.onParentSizeChange(h, w);
        }
    }

    /**
     * Removing the pending runnable means a close within 1000 ms of openVolume takes effect over
     * it.
     */
    public void closeVolume() {

        if (videoPlayer!=null) {
            videoPlayer.closeVolume();
        }

        MediaPlayView.this.removeCallbacks(openVolume);
    }


    public void openVolume() {
        // Unmuting is delayed by 1000 ms, and the runnable checks the player only when it runs.
        MediaPlayView.this.postDelayed(openVolume, 1000);

    }

    Runnable openVolume = new Runnable() {
        @Override
        public void run() {

            if (videoPlayer!=null){
                videoPlayer.openVolume();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {

        VideoCacheManager.getInstance().getProxy().unregisterCacheListener(this);
        if (videoPlayer != null) {
            videoPlayer.pause();
            com.dianping.util.Log.e("TTT","removeAllViews");
            removeAllViews();
            videoPlayer.release();
            videoPlayer = null;
        }

        super.onDetachedFromWindow();
    }

    public void setVideoPath(String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        android.util.Log.e("TTTT", "url:" + url);

        if (videoPlayer == null) {


            // The texture-based player is used when the "texturePlayer" preference is true or the
            // lower-cased device model contains "q3001"; every other case gets the surface-based
            // player.
            if (SpUtil.getBoolean(getContext(), "texturePlayer", false)  || Build.MODEL.toLowerCase().contains("q3001")) {

                TextureMediaPlayer mediaPlayer = new TextureMediaPlayer(this.getContext());
                addView(mediaPlayer);
                videoPlayer = mediaPlayer;
            } else {
                SurfaceMediaPlayer mediaPlayer = new SurfaceMediaPlayer(this.getContext());
                addView(mediaPlayer);
                videoPlayer = mediaPlayer;
            }


            com.dianping.util.Log.e("TTT", "addView");


        }
        if (videoPlayer != null && !TextUtils.isEmpty(url)) {


            videoPlayer.setVideoPath(convertUrl(url));
            // Hands over the most recently set listener.
            videoPlayer.setOnStateChangedListener(onStateChangedListener);

            Log.e("TTT", "setVideoPlay" + url);
            // The status manager gets the current player here and again on every start().
            MediaPlayerStatusManager.getInstance().setVideoPlayer(videoPlayer);
        }


    }

    public String getUrl() {
        return videoPlayer != null ? videoPlayer.getUrl() : "";
    }

    /**
     * Any URL beginning with "http", which includes "https", is registered for cache callbacks and
     * swapped for the proxy's URL. A local path such as "/sdcard/a.mp4" is returned unchanged.
     */
    private String convertUrl(String url) {

        if (url.startsWith("http") || url.startsWith("https")) {
            HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getProxy();
            proxy.registerCacheListener(this, url);
            return proxy.getProxyUrl(url);
        } else {
            return url;
        }
    }

    public boolean isPlaying() {

        return videoPlayer != null && videoPlayer.isPlaying();
    }


    public void start() {


        if (videoPlayer != null) {
            videoPlayer.start();
            android.util.Log.e("TTT", "setVideoPlay" + getUrl());
            MediaPlayerStatusManager.getInstance().setVideoPlayer(videoPlayer);
        }
    }


    public void seekTo(int ms) {

        if (videoPlayer != null) {
            videoPlayer.seekTo(ms);
        }
    }

    public void pause() {

        if (videoPlayer != null) {
            videoPlayer.pause();

        }
    }

    /**
     * This only pauses; the player and its child view stay in place.
     */
    public void stop() {

        if (videoPlayer != null) {
            videoPlayer.pause();

        }
    }

    /**
     * The reference and child view are kept, so later calls still reach the same player object.
     */
    public void release() {

        if (videoPlayer != null) {
            videoPlayer.release();

        }


    }

    /**
     * It has no effect before setVideoPath has created a player.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        if (videoPlayer != null) {
            videoPlayer.setOnCompletionListener(completionListener);
        }
    }

    public void setOnProgressLister(IPlayer.OnProgressLister onProgressLister) {

        this.onProgressLister = onProgressLister;

    }

    public boolean getPlayerPLaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    /**
     * When there is no player the result is STATE_ERROR, so onResume returns early.
     */
    public int getCurState() {
        return videoPlayer != null ? videoPlayer.getCurState():IPlayer.STATE_ERROR;
    }

    /**
     * Of the declared states, only STATE_PAUSED reaches start(). PREPARED, PLAYING and PREPARING
     * are skipped by the outer test, and IDLE, ERROR and PLAYBACK_COMPLETED return early.
     */
    public void onResume() {

        com.dianping.util.Log.e("TTT",getUrl());
        if (getCurState() != IPlayer.STATE_PREPARED &&
                getCurState() != IPlayer.STATE_PLAYING
                && getCurState() != IPlayer.STATE_PREPARING) {
            if (getCurState() == IPlayer.STATE_IDLE) {
                com.dianping.util.Log.e("TTT", "not in play state" + getCurState());
                return;
            } else if (getCurState() == IPlayer.STATE_ERROR) {
                com.dianping.util.Log.e("TTT", "not in play state" + getCurState());
                return;
            } else if (getCurState() == IPlayer.STATE_PLAYBACK_COMPLETED) {
                com.dianping.util.Log.e("TTT", " play state" + getCurState());
                return;
            } else {
                com.dianping.util.Log.e("TTT", "in play state" + getCurState());
                start();
            }
        }
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener onStateChangedListener) {

        // The listener is always stored, and with a player it also goes straight to it. That stored
        // value is what setVideoPath applies to the player.
        this.onStateChangedListener = onStateChangedListener;
        if (videoPlayer != null) {
            videoPlayer.setOnStateChangedListener(onStateChangedListener);
        }

    }

    /**
     * Cache progress is only logged; percentsAvailable is not used.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Log.d("onCacheAvailable", "url:" + url + ", file:" + cacheFile.getAbsolutePath());
    }
}
