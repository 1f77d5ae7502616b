/*
 * Plays a video URL with Android's MediaPlayer on this view's own SurfaceTexture and resizes the
 * view so the video keeps its aspect ratio inside a parent box. The surface callbacks drive the
 * player's life: when a texture becomes available a player is created or reused, bound to a new
 * Surface, given size, prepared, completion and error listeners, and prepared for the stored url;
 * when the texture is destroyed the player and surface are released. Until the surface is ready,
 * setVideoPath only stores the url; after that it resets and re-prepares the player. Every state
 * change goes through setCurrentState, which notifies the state listener, and while playing a
 * main-thread handler reports progress once a second.
 */
package com.dianping.horaitv.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.horaitv.event.PlayCompletedEvent;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.DebugLogUtilsKt;

import org.greenrobot.eventbus.EventBus;

/**
 * 这里用textureview改造播放
 */
public class TextureMediaPlayer extends TextureView implements IPlayer, TextureView.SurfaceTextureListener {

    private MediaPlayer player;

    private Surface videoSurface;

    /**
     * Changed only through setCurrentState, so the state listener sees each transition.
     */
    private int curState = STATE_IDLE;

    private static final String TAG = "TTT";
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; while false,
     * setVideoPath only stores the url.
     */
    private boolean isReady = false;
    /**
     * Last nonzero video size from the size listener, reused by start and onParentSizeChange to
     * rescale the view.
     */
    private int videoW;
    private int videoH;

    /**
     * Starts empty so the TextUtils.isEmpty checks skip preparing until a path is set.
     */
    private String url = "";

    @Override
    public int getCurState() {
        return curState;
    }

    public boolean isInPlaybackState() {
        // True only when a player exists and the state is past preparing and not error; start and
        // pause act only in this case.
        return (player != null && curState != STATE_ERROR && curState != STATE_IDLE && curState != STATE_PREPARING);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setOnProgressLister(OnProgressLister onProgressLister) {
        this.onProgressLister = onProgressLister;
    }

    private OnProgressLister onProgressLister = new OnProgressLister() {
        @Override
        public void onProgress(String current, String total, int currentPosition, int totalDuration) {
        }

        @Override
        public void onVideoSizeSmallThanDevice(boolean videoSmllerThanDevice) {

        }
    };

    private MediaPlayer.OnCompletionListener OnCompletionListener;
    /**
     * Url for which the whitespace log line was last written, so that line is logged once per url.
     */
    private String lastUrl;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
    };

    public TextureMediaPlayer(Context context) {
        super(context);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public TextureMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on attach, so surface callbacks arrive only once the view is
        // in a window.
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 由外部控制是否释放播放器
        super.onDetachedFromWindow();
    }

    @Override
    public void setVideoPath(String path) {
        // The url is stored before the checks, so a path set before the surface exists is prepared
        // later by onSurfaceTextureAvailable.
        url = path;
        if (TextUtils.isEmpty(path)) return;
        if (!isReady) return;
        if (player == null) {
            // The surface is ready but the player was released (by release or the error listener),
            // so this builds a new player and prepares the stored url.
            onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
            return;
        }
        try {
            android.util.Log.e(TAG, "setVideoPath" + path+"\n\n");
            // reset returns the player to idle, which setDataSource requires when a source was set
            // before.
            player.reset();
            setCurrentState(STATE_IDLE);
            player.setDataSource(path);
            // prepareAsync returns at once; the prepared listener later sets PREPARED and calls
            // start.
            player.prepareAsync();
            setCurrentState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e(TAG, "setVideoPath:" + e.getMessage() + path+"\n\n");

            setCurrentState(STATE_ERROR);
            sendMediaLog("setVideoPath",e);

        }
    }

    /**
     * 播放状态
     */
    @Override
    public boolean isPlaying() {
        try {
            if (player != null && player.isPlaying()) {
                return true;
            }
        } catch (Exception e) {
            sendMediaLog("isPlaying",e);

        }
        return false;
    }

    /**
     * 当前位置
     */
    public int getCurrentPosition() {
        try {
            if (player != null) {
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            sendMediaLog("getCurrentPosition",e);

        }
        return 0;
    }

    @Override
    public void start() {
        try {
            // Only PAUSED or PREPARED lead to playback; calling start while already PLAYING does
            // nothing.
            if (!isInPlaybackState()) return;
            if (getCurState() == STATE_PAUSED
                    || getCurState() == STATE_PREPARED) {
                player.start();
                // Clearing pending callbacks before posting keeps a single progress chain running.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(callBackProRunnable(), 1000);
                setCurrentState(STATE_PLAYING);
                // Rescales with the last known video size; scaleView returns early while maxMeasW
                // or maxMeasH is still zero.
                scaleView(maxMeasW, maxMeasH, videoW, videoH);
            }

        } catch (Exception e) {
            sendMediaLog("start",e);

        }
    }

    @NonNull
    private Runnable callBackProRunnable() {
        // Each run reschedules itself one second later only while isPlaying is true, so the chain
        // ends on pause, completion or release; an exception sets STATE_ERROR.
        return () -> {
            try {
                if (isPlaying()) {
                    String curTime = CommonUtils.stringForTime(getCurrentPosition());
                    String totalTime = CommonUtils.stringForTime(getDuration());
                    onProgressLister.onProgress(curTime,
                            totalTime
                            , getCurrentPosition(), getDuration());
                    handler.postDelayed(callBackProRunnable(), 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.e(TAG, "callBackProRunnable:" + e.getMessage());
                setCurrentState(STATE_ERROR);
                sendMediaLog("callback -> isPlaying",e);

            }
        };
    }

    /**
     * 拖到指定位置播放
     */
    @Override
    public void seekTo(int pos) {
        try {
            // Seeking only happens while playing; a paused or prepared player ignores the call.
            if (player != null && player.isPlaying()) {
                player.seekTo(pos);
            }
        } catch (Exception e) {
            sendMediaLog("seekTo",e);

        }
    }

    /**
     * Playback position in milliseconds captured at the last pause.
     */
    int position = 0;

    @Override
    public void pause() {
        if (!isInPlaybackState()) return;
        // State becomes PAUSED and progress callbacks stop only if the player was actually
        // playing.
        if (player != null && player.isPlaying()) {
            player.pause();
            position = player.getCurrentPosition();
            setCurrentState(STATE_PAUSED);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int maxMeasW() {
        return maxMeasW;
    }

    @Override
    public int maxMeasH() {
        return maxMeasH;
    }

    @Override
    public void release() {
        try {
            // Progress callbacks are stopped first, then pause sends the PAUSED state to the
            // listener before the player is released.
            handler.removeCallbacksAndMessages(null);
            if (player != null) {
                pause();
                com.dianping.util.Log.e(TAG,"release:"+ url+"\n\n");
                player.release();
                player = null;
            }
        } catch (Exception e) {
            sendMediaLog("release",e);
        } finally {
            // The field is cleared even if release throws, so the next setVideoPath builds a fresh
            // player through onSurfaceTextureAvailable.
            player = null;
        }
    }

    @Override
    public int getDuration() {
        if (null != player)
            return player.getDuration();
        else
            return 0;
    }

    /**
     * Parent box from onParentSizeChange; zero means unknown, and the size listener then falls
     * back to this view's own width and height.
     */
    public int maxMeasW, maxMeasH;

    @Override
    public void setCurrentState(int state) {
        curState = state;
        com.dianping.util.Log.e(TAG, " play state change:" + state+"\n\n");
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(state);
            // Besides onStateChanged, three states map to dedicated callbacks; onStarted fires on
            // PREPARED, just before the prepared listener calls start.
            if (curState == STATE_PREPARED) {
                onStateChangedListener.onStarted();
            } else if (curState == STATE_PAUSED) {
                onStateChangedListener.onPaused();
            } else if (curState == STATE_PLAYBACK_COMPLETED) {
                onStateChangedListener.onCompleted();
            }
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.OnCompletionListener = onCompletionListener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        // Each new texture gets its own Surface; the previous one is released only after the
        // player has been pointed at the new one.
        Surface surface = new Surface(surfaceTexture);
        Surface oldSurface = videoSurface;
        videoSurface = surface;
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            player.setSurface(surface);
            // Mute is reapplied because closeVolume may have been called while no player existed.
            if (isSlient) {
                player.setVolume(0, 0);
            }
        } catch (Exception e) {
            sendMediaLog("setSurface",e);

        }
        if (oldSurface != null) {
            oldSurface.release();
        }

        // From here setVideoPath goes straight to the player instead of only storing the url.
        isReady = true;
        if (onStateChangedListener != null) {
            onStateChangedListener.onCreate();
        }

        player.setOnVideoSizeChangedListener((mp, videoWidth, videoHeight) -> {
            // MediaPlayer reports zero sizes when the size is not yet known; these are ignored so
            // the ratio is never computed from zero.
            if (videoWidth == 0 || videoHeight == 0) {
                android.util.Log.e(TAG, "invalid video "
                        + "videoWidth(" + videoWidth + ")"
                        + " or "
                        + "height(" + videoHeight + ")");
                return;
            }
            // With maxMeasW 1920 and maxMeasH 1080 the box is 1920x1080; if either is zero the
            // view's current width or height is used instead.
            int measW = maxMeasW == 0 ? getWidth() : maxMeasW;
            int measH = maxMeasH == 0 ? getHeight() : maxMeasH;
            if (measW == 0 || measH == 0) {
                android.util.Log.e(TAG, "invalid meas "
                        + "Width(" + measW + ")"
                        + " or "
                        + "height(" + measH + ")");
                return;
            }
            videoW = videoWidth;
            videoH = videoHeight;
            scaleView(measW,measH,videoWidth,videoHeight);
            String currentUrl=getUrl();
            if(TextUtils.isEmpty(currentUrl)) return;
            if (TextUtils.equals(lastUrl, currentUrl)) return;

            android.util.Log.e(TAG, "视频是否留白:" + !(videoHeight >= maxMeasH && videoWidth >= maxMeasW));
            lastUrl = currentUrl;
        });

        player.setOnPreparedListener(mp -> {
            setCurrentState(STATE_PREPARED);

            try {
                // Looping is off so the completion listener runs at the end of the video.
                mp.setLooping(false);
            } catch (Exception e) {
                sendMediaLog("setLooping",e);

            }
            // State is PREPARED at this point, so start begins playback and the progress chain.
            start();
        });

        player.setOnCompletionListener(mp -> {
            // Order matters: the state listener, then the external completion listener, then
            // reset, which leaves the player idle until a new path is set.
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            if (OnCompletionListener != null) {
                OnCompletionListener.onCompletion(mp);
            }

            try {
                player.reset();
            } catch (Exception e) {
                sendMediaLog("completion -> reset",e);

            }
            // 播放完成后通知宿主
            EventBus.getDefault().post(new PlayCompletedEvent());
        });

        player.setOnErrorListener((mp, what, extra) -> {
            // Errors are reported as PLAYBACK_COMPLETED, then the player is released and cleared
            // before onError is sent.
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            try {
                if (player != null) {
                    player.reset();
                    player.release();
                    player = null;
                }
            } catch (Exception e) {
                sendMediaLog("onError -> release",e);

            }

            if (onStateChangedListener != null) {
                onStateChangedListener.onError();
            }
            return false;
        });

        // Prepares the stored url when the surface arrives, unless a reused player is already
        // playing and simply continues on the new surface.
        if (!TextUtils.isEmpty(url) && !(player.isPlaying())) {
            try {
                player.reset();
                player.setDataSource(url);
                player.prepareAsync();
                this.setCurrentState(STATE_PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
                this.setCurrentState(STATE_ERROR);
                sendMediaLog("reset -> setDataSource",e);


            }
        }

    }

    /**
     * 两边铺满
     */
    private void scaleView(int measW ,int measH,int videoW,int videoH){
        // Any zero size leaves the layout unchanged and avoids dividing by zero in the ratio.
        if(measW == 0 || measH == 0 || videoW == 0 || videoH == 0){
            return;
        }
        int finalWidth;
        int finalHeight;
        float videoRatio = (float) videoW / videoH;//播放视频的宽高比

        // Landscape fills the width: video 1280x720 in 1920x1080 gives ratio 1.777..., width 1920,
        // height (int)(1920/1.777...) = 1080. Portrait fills the height: 720x1280 gives height
        // 1080, width (int)(1080*0.5625) = 607. A square video takes measW on both sides.
        if (videoW > videoH) {
            finalWidth = measW;
            finalHeight = (int) (finalWidth / videoRatio);
        } else if (videoH > videoW) {
            finalHeight = measH;
            finalWidth = (int) (finalHeight * videoRatio);
        } else {
            finalWidth = measW;
            finalHeight = finalWidth;
        }

        ViewGroup.LayoutParams viewparams = this.getLayoutParams();
        // Equal sizes skip setLayoutParams and the relayout it triggers.
        if (viewparams != null && viewparams.width == finalWidth
                && viewparams.height == finalHeight) {
            return;
        }
        // New FrameLayout params replace any existing ones; the centre gravity takes effect inside
        // a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(finalWidth,
                finalHeight);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        android.util.Log.e(TAG,"\n" +
                "do scale" + url + "\n"
        );

    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        android.util.Log.e("SurfaceMediaPlayer", "change w=" + width + " h=" + height);

    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cleared first so setVideoPath only stores the url until a new texture arrives; returning
        // true lets TextureView release the texture itself.
        isReady = false;
        android.util.Log.e(TAG, "surfaceDestroyed");
        release();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        if (onStateChangedListener != null) {
            onStateChangedListener.onRelease();
        }
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onParentSizeChange(int height, int width) {
        // Arguments come as height then width. When not playing only the box is stored, and the
        // next start rescales with it.
        if (!isPlaying()) {
            maxMeasW = width;
            maxMeasH = height;
            return;
        }
        // An unchanged box skips rescaling.
        if (maxMeasW == width && maxMeasH == height) {
            return;
        }
        maxMeasW = width;
        maxMeasH = height;
        scaleView(maxMeasW,maxMeasH,videoW,videoH);
    }

    OnStateChangedListener onStateChangedListener;

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    private boolean isSlient = false;

    @Override
    public void closeVolume() {
        if (!isSlient) {
            if (player != null) {
                player.setVolume(0, 0);
            }
        }
        // The flag is kept even without a player, so the player created on the next surface starts
        // muted.
        isSlient = true;
    }

    @Override
    public void openVolume() {
        try {
            // Volume is restored only if it was muted through closeVolume; the flag is cleared
            // either way.
            if (isSlient) {
                if (player != null) {
                    player.setVolume(1, 1);
                }
            }
            isSlient = false;
        } catch (Exception e) {
            sendMediaLog("openVolume",e);

        }
    }

    /**
     * Sends the failing step, exception message, url and current state to DebugLogUtilsKt.errorLog
     * under the media play log tag.
     */
    private void sendMediaLog(String errorPos, Exception e) {
        String errorMessage = e.getMessage();
        String url=getUrl();
        int state=getCurState();
        DebugLogUtilsKt.errorLog(TextureMediaPlayer.class, "log_tag_media_play", "texture播放器" + errorPos + "异常: " + errorMessage+
                "播放URL: " + url+"currentState: " + state);
    }

}
