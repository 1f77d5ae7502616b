/*
 * A SurfaceView that owns an Android MediaPlayer and drives it through an integer playback state,
 * reporting each change to an optional OnStateChangedListener. The player exists only while the
 * surface does. surfaceCreated builds it, wires the size, prepared, completion and error
 * callbacks, and replays any stored URL, and surfaceDestroyed releases it. setVideoPath resets the
 * player and prepares asynchronously. The prepared callback calls start, which posts a progress
 * tick every second on a main-thread handler. Video dimensions and the parent size given to
 * onParentSizeChange feed scaleView, which resizes the view to the video's aspect ratio and
 * centres it.
 */
package com.dianping.horaitv.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.horaitv.event.PlayCompletedEvent;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.DebugLogUtilsKt;

import org.greenrobot.eventbus.EventBus;

public class SurfaceMediaPlayer extends SurfaceView implements IPlayer, SurfaceHolder.Callback {
    private static final String TAG = "TTT";
    /**
     * Main-looper handler used only for progress ticks, so removeCallbacksAndMessages(null) on it
     * cancels every pending tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
    };
    /**
     * Cached from the video-size callback so start and onParentSizeChange can rescale later; while
     * these are zero, scaleView does nothing.
     */
    private int videoW;
    private int videoH;
    /**
     * Remembered mute flag; surfaceCreated reapplies it, so a rebuilt player stays muted.
     */
    private boolean isSlient = false;
    // -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed
    private int curState = STATE_IDLE;
    /**
     * True from surfaceCreated until surfaceDestroyed; while false, setVideoPath only stores the
     * URL.
     */
    private boolean isReady = false;
    private MediaPlayer player;
    /**
     * Playback position captured when pause actually pauses a playing player.
     */
    int position = 0;
    /**
     * Parent bounds used for scaling; zero means unknown, and the size callback then falls back to
     * the view's own width or height.
     */
    public int maxMeasW;
    public int maxMeasH;

    @Override
    public int getCurState() {
        return curState;
    }

    /**
     * True for any state other than error, idle or preparing, and only while a player object
     * exists.
     */
    public boolean isInPlaybackState() {
        return (player != null &&
                curState != STATE_ERROR &&
                curState != STATE_IDLE &&
                curState != STATE_PREPARING);
    }

    private String url = "";

    @Override
    public String getUrl() {
        return url;
    }

    OnStateChangedListener onStateChangedListener;

    @Override
    public void setOnProgressLister(OnProgressLister onProgressLister) {
        this.onProgressLister = onProgressLister;
    }

    private OnProgressLister onProgressLister;
    private MediaPlayer.OnCompletionListener OnCompletionListener;

    public SurfaceMediaPlayer(Context context) {
        super(context);
    }

    public SurfaceMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach lets surface creation and destruction drive the player's lifetime;
        // the callback is removed again before detaching.
        getHolder().addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getHolder().removeCallback(this);
        super.onDetachedFromWindow();
    }


    /**
     * URL for which the small-video notice was last sent, so the listener hears it once per URL
     * even if size reports repeat.
     */
    private String lastUrl;

    @Override
    public void setVideoPath(final String url) {
        // A null or empty path is ignored and the previous URL is kept.
        if (TextUtils.isEmpty(url)) return;
        this.url = url;
        // When the surface isn't ready, the URL is only stored; surfaceCreated calls back here
        // once the surface exists.
        if (isReady) {
            try {
                DebugLogUtilsKt.debugLog(SurfaceMediaPlayer.class, "log_tag_media_play",
                        String.format("setVideoPath,  播放url:%s", url));
                if (player == null) {
                    // The player was released after an error; rebuilding it replays this URL.
                    surfaceCreated(getHolder());
                    return;
                }
                // A used MediaPlayer must be reset before setDataSource; the state goes idle, then
                // preparing, and the prepared listener finishes by calling start.
                if (player.isPlaying()) player.pause();
                player.reset();
                setCurrentState(STATE_IDLE);
                player.setDataSource(url);
                player.prepareAsync();
                setCurrentState(STATE_PREPARING);
            } catch (Exception e) {
                // Any failure here, such as a bad data source, leaves the state at error while the
                // player object is kept.
                e.printStackTrace();
                setCurrentState(STATE_ERROR);
                sendMediaErrorLog("setVideoPath", e);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying can throw in some player states; that case is logged and
            // reported as not playing.
            if (player != null && player.isPlaying()) return true;
        } catch (Exception e) {
            sendMediaErrorLog("isPlaying", e);
        }
        return false;
    }

    public int getCurrentPosition() {
        try {
            if (player != null) return player.getCurrentPosition();
        } catch (Exception e) {
            sendMediaErrorLog("getCurrentPosition", e);
        }
        return 0;
    }


    @Override
    public void start() {
        try {
            // Acts only when resuming from paused or starting after prepared, so calls while
            // preparing or already playing do nothing. Pending ticks are cleared before a new one
            // is posted, so only one progress chain runs.
            if (isInPlaybackState() && (getCurState() == STATE_PAUSED || getCurState() == STATE_PREPARED)) {
                player.start();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(callBackProRunnable(), 1000);
                setCurrentState(STATE_PLAYING);
                scaleView(maxMeasW, maxMeasH, videoW, videoH);
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            String url = getUrl();
            DebugLogUtilsKt.errorLog(MediaPlayView.class, "log_tag_media_play",
                    "播放失败: " + errorMessage + "\n播放URL: " + url);
        }
    }

    @NonNull
    private Runnable callBackProRunnable() {
        // Each tick reports, then schedules a fresh runnable one second later, but only while
        // playing; after a pause or stop the chain simply ends. The listener gets both formatted
        // strings and raw millisecond values.
        return () -> {
            try {
                if (isPlaying()) {
                    String currentPosition = CommonUtils.stringForTime(getCurrentPosition());
                    String duration = CommonUtils.stringForTime(getDuration());
                    if (onProgressLister != null)
                        onProgressLister.onProgress(currentPosition, duration, getCurrentPosition(), getDuration());
                    handler.postDelayed(callBackProRunnable(), 1000);
                }
            } catch (
                    Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "callBackProRunnable:" + e.getMessage());
                // A throwable from the listener or formatting marks the state as error and stops
                // the chain, because no further tick is posted.
                setCurrentState(STATE_ERROR);
            }

        };
    }

    @Override
    public void seekTo(int ms) {
        try {
            // Seeks are applied only while playing; a seek requested while paused or prepared is
            // dropped.
            if (player != null && player.isPlaying()) {
                player.seekTo(ms);
            }
        } catch (Exception e) {
            sendMediaErrorLog("seekTo", e);
        }
    }

    @Override
    public void pause() {
        try {
            // Only a player that is actually playing is paused; pausing also stops the progress
            // ticks.
            if (!isInPlaybackState()) return;
            if (player == null) return;
            if (player.isPlaying()) {
                player.pause();
                position = player.getCurrentPosition();
                setCurrentState(STATE_PAUSED);
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            String url = getUrl();
            DebugLogUtilsKt.errorLog(MediaPlayView.class, "log_tag_media_play",
                    "Surface播放器 pause失败: " + errorMessage + "\n播放URL: " + url);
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
            // Ticks are cancelled even when no player exists. pause records the position and the
            // paused state before release, and the finally block nulls the player even if release
            // throws.
            handler.removeCallbacksAndMessages(null);
            if (player == null) return;
            pause();
            com.dianping.util.Log.e(TAG, "release:" + url + "\n\n");
            player.release();
            player = null;
        } catch (Exception e) {
            sendMediaErrorLog("release", e);
        } finally {
            player = null;
        }
    }

    @Override
    public int getDuration() {
        try {
            if (player != null) return player.getDuration();
        } catch (Exception e) {
            sendMediaErrorLog("getDuration", e);
        }
        return 0;
    }

    @Override
    public void closeVolume() {
        try {
            // The flag is set even without a player, so a player built later by surfaceCreated
            // starts muted.
            if (!isSlient && player != null) {
                player.setVolume(0, 0);
            }
            isSlient = true;
        } catch (Exception e) {
            sendMediaErrorLog("closeVolume", e);
        }

    }

    @Override
    public void openVolume() {
        try {
            // Full volume is sent only when the player was previously muted; the flag is cleared
            // either way.
            if (isSlient && player != null) {
                player.setVolume(1, 1);
            }
            isSlient = false;
        } catch (Exception e) {
            sendMediaErrorLog("openVolume", e);
        }
    }

    @Override
    public void setCurrentState(int currentState) {
        // Every value goes to onStateChanged. Prepared, not playing, additionally triggers
        // onStarted, while paused and completed trigger onPaused and onCompleted.
        this.curState = currentState;
        com.dianping.util.Log.e(TAG, " play state change:" + currentState + "\n\n");
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(currentState);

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
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        OnCompletionListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // An existing player is reused; setDisplay binds it to this view's surface before any
            // source is set.
            if (player == null) player = new MediaPlayer();
            if (isSlient) player.setVolume(0, 0);
            player.setDisplay(getHolder());
            isReady = true;
            if (onStateChangedListener != null) onStateChangedListener.onCreate();
        } catch (Exception e) {
            sendMediaErrorLog("surfaceCreated", e);
        }
        player.setOnVideoSizeChangedListener((mp, videoWidth, height) -> {
            // A zero width or height is reported when the size is not yet known or there is no
            // video track; such reports are ignored.
            if (videoWidth == 0 || height == 0) {
                Log.e(TAG, "invalid video videoWidth(" + videoWidth + ") or height(" + height + ")");
                return;
            }
            // Example: with maxMeasW 0 and a view 1920 wide, 1920 is used as the scaling width.
            int width = maxMeasW;
            int h = maxMeasH;
            if (width == 0) width = getWidth();
            if (h == 0) h = getHeight();
            if (width == 0 || h == 0) {
                Log.e(TAG, "invalid meas Width(" + width + ") or height(" + h + ")");
                return;
            }
            this.videoW = videoWidth;
            this.videoH = height;
            scaleView(width, h, videoW, videoH);

            if (TextUtils.isEmpty(getUrl())) return;
            if (TextUtils.equals(lastUrl, getUrl()))
                return;
            // Compared with the stored parent bounds, not the fallback size: a 1280x720 video in a
            // 1920x1080 parent gives true.
            boolean isSmall = videoH < maxMeasH || videoW < maxMeasW;
            Log.e(TAG, "视频是否留白:" + isSmall);
            lastUrl = getUrl();
            if (onProgressLister != null) {
                onProgressLister.onVideoSizeSmallThanDevice(isSmall);
            }

        });
        player.setOnPreparedListener(mp -> {
            // Setting prepared fires onStarted, and start then moves to playing because prepared
            // passes its guard.
            setCurrentState(STATE_PREPARED);
            try {
                mp.setLooping(false);
            } catch (Exception e) {
                sendMediaErrorLog("setLooping", e);
            }
            start();
        });

        // The state becomes completed before the external listener runs. reset then returns the
        // player to idle while curState stays completed. PlayCompletedEvent goes to subscribers on
        // the default EventBus.
        player.setOnCompletionListener(mp -> {
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            if (OnCompletionListener != null) {
                OnCompletionListener.onCompletion(mp);
            }
            if (player != null) {
                try {
                    player.reset();
                } catch (Exception e) {
                    sendMediaErrorLog("onComplete -> reset", e);
                }
            }
            // 播放完成后通知宿主
            EventBus.getDefault().post(new PlayCompletedEvent());
        });

        player.setOnErrorListener((mp, what, extra) -> {
            // The error path releases and nulls the player, so a later setVideoPath while ready
            // rebuilds it through surfaceCreated.
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            try {
                if (player != null) {
                    player.reset();
                    player.release();
                    player = null;
                }
            } catch (Exception e) {
                sendMediaErrorLog("onError -> reset", e);
            }
            if (onStateChangedListener != null) {
                onStateChangedListener.onError();
            }
            return false;
        });

        // When the surface is recreated with a stored URL and an idle player, the URL is replayed;
        // isReady is already true here, so setVideoPath prepares at once.
        if (!TextUtils.isEmpty(this.url) && player != null && !player.isPlaying()) {
            try {
                setVideoPath(this.url);
            } catch (Exception e) {
                sendMediaErrorLog("setVideoPath", e);
                e.printStackTrace();
                setCurrentState(STATE_ERROR);
            }
        }
    }

    /**
     * A landscape video fills the given width, a portrait video fills the given height, and a
     * square video uses the width for both sides. Example: a 720x1280 video in 1920x1080 gives
     * height 1080 and width 1080 * 0.5625 = 607.
     */
    private void scaleView(int viewWidth, int maxMeasH, int videoW, int videoH) {
        if (viewWidth == 0 || maxMeasH == 0) return;
        if (videoW == 0 || videoH == 0) return;
        int width = viewWidth;
        int height = maxMeasH;
        float videoRatio = (float) videoW / videoH;
        if (videoW > videoH) {
            width = viewWidth;
            height = (int) (width / videoRatio);
        } else if (videoH > videoW) {
            height = maxMeasH;
            width = (int) (height * videoRatio);
        } else {
            width = viewWidth;
            height = viewWidth;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Skips setLayoutParams when the size already matches, since setting params starts a new
        // layout pass.
        if (layoutParams != null && layoutParams.width == width && layoutParams.height == height) {
            return;
        }
        // The view gets new FrameLayout params, centred in its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        Log.e(TAG, "\ndo scale" + url + "\n");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing readiness first makes any setVideoPath during teardown only store the URL for
        // the next surface.
        isReady = false;
        Log.e(TAG, "surfaceDestroyed");
        try {
            release();
        } catch (Exception e) {
            sendMediaErrorLog("surfaceDestroyed -> release", e);
        }
        if (onStateChangedListener != null) {
            onStateChangedListener.onRelease();
        }
    }

    @Override
    public void onParentSizeChange(int parentHeight, int parentWidth) {

        // While not playing, the size is only stored; start() scales to it. Note that the
        // arguments arrive as height, then width.
        if (!isPlaying()) {
            this.maxMeasW = parentWidth;
            this.maxMeasH = parentHeight;
            return;
        }

        // While playing, the view is rescaled only when the parent size actually changes.
        if (maxMeasW == parentWidth && maxMeasH == parentHeight)
            return;

        this.maxMeasW = parentWidth;
        this.maxMeasH = parentHeight;
        scaleView(maxMeasW, maxMeasH, videoW, videoH);
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener stateChangedListener) {
        this.onStateChangedListener = stateChangedListener;
    }

    /**
     * Logs the call site, the exception message, the current URL and the current state together.
     */
    private void sendMediaErrorLog(String position, Exception e) {
        String errorMessage = e.getMessage();
        String url = getUrl();
        int state = getCurState();
        DebugLogUtilsKt.errorLog(SurfaceMediaPlayer.class, "log_tag_media_play",
                "Surface播放器" + position + "异常: " + errorMessage + "播放URL: " + url + "currentState: " + state);
    }
}
