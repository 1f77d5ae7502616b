/*
 * Plays the single `MediaInfo` given at construction in a `MediaPlayView`, with an `ImageView`
 * behind it for a blurred or fixed background. Attaching to a window runs `checkPlayOrReStart`.
 * That leaves a preparing, prepared or playing player alone, calls `startPlayer` from error,
 * completed or idle states, and otherwise resumes with `start`. `startPlayer` registers state,
 * progress and completion listeners before setting the path, and reports completion or error to
 * the `OnMediaStateListener`. `videoStartTime` is shared by those callbacks so completion can log
 * how many seconds played.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dianping.horaitv.GlideApp;
import com.dianping.horaitv.R;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.fragment.media.MediaPlayerStatusManager;
import com.dianping.horaitv.impl.OnMediaStateListener;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.glide.SupportRSBlurTransformation;
import com.dianping.horaitv.view.player.IPlayer;
import com.dianping.horaitv.view.player.MediaPlayView;
import com.dianping.util.Log;

public class VideoPlayView extends FrameLayout {
    MediaPlayView mediaPlayView;
    ImageView blur;
    private static final String TAG = "VideoPlayView";
    MediaInfo mediaInfo;
    /**
     * Wall-clock milliseconds when playback was created or started; 0 means no run is being timed,
     * and `onCompleted` skips logging then.
     */
    private long videoStartTime = 0;

    private OnMediaStateListener onMediaStateListener;

    /**
     * The listener may be null; every use checks for it.
     */
    public VideoPlayView(@NonNull Context context, MediaInfo mediaInfo, OnMediaStateListener onMediaStateListener) {
        super(context);
        this.mediaInfo = mediaInfo;
        this.onMediaStateListener = onMediaStateListener;
        init(context);
    }

    public void init(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_videoplay, this, true);
        mediaPlayView = (MediaPlayView) findViewById(R.id.mediaPlayView);
        blur = (ImageView) findViewById(R.id.blur);
    }

    /**
     * With no player this reports `STATE_ERROR`, which `checkPlayOrReStart` treats as needing a
     * full `startPlayer`.
     */
    public int getCurState() {
        if (mediaPlayView != null) {
            return mediaPlayView.getCurState();
        } else {
            return IPlayer.STATE_ERROR;
        }
    }

    public void stop() {
        if (mediaPlayView == null) {
            return;
        }
        mediaPlayView.stop();
    }

    public void pause() {
        if (mediaPlayView == null) {
            return;
        }
        mediaPlayView.pause();
    }

    public void start() {
        if (mediaPlayView == null) {
            return;
        }
        // Skips when already playing, so repeated calls do not restart the player.
        if (isPlaying()) return;
        mediaPlayView.start();
    }

    public void restart() {
        if (mediaPlayView == null) {
            return;
        }
        // Clears the timer before stopping so a completion during the restart logs no stale
        // duration; `startPlayer` then re-registers the listeners and the path.
        videoStartTime = 0;
        mediaPlayView.stop();
        startPlayer();
    }

    public void release() {
        if (mediaPlayView == null) {
            return;
        }
        mediaPlayView.release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() == null) return;
        if (isPlaying()) {
            return;
        }
        checkPlayOrReStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*（1）如果已经是正在播放状态就不处理
         如果不是播放状态
         （2）再判断视频是不是从来没有开始播放过。如果没有开始播放过就重新播放，
        （判断条件：视频录播状态获取失败，初始状态默认 -1，释放状态，初始状态）
         （3）如果是播放过的就做开始播放的操作*/

    private void checkPlayOrReStart() {
        if (getCurState() == IPlayer.STATE_PREPARED
                || getCurState() == IPlayer.STATE_PLAYING
                || getCurState() == IPlayer.STATE_PREPARING) {
            return;
        }
        if (isPlaying()) {
            return;
        }

        // These states get a full setup via `startPlayer`; any remaining state, such as paused, is
        // resumed with `start`.
        if (getCurState() == IPlayer.STATE_ERROR ||
                getCurState() == IPlayer.STATE_PLAYBACK_COMPLETED ||
                getCurState() == IPlayer.STATE_IDLE
        ) {
            startPlayer();
        } else {
            if (isPlaying()) {
                return;
            }
            start();
        }
    }

    public void startPlayer() {
        if (mediaInfo == null) return;
        // 仅处理视频类型
        if (mediaInfo.getType() != 1) {
            return;
        }
        try {
            if (mediaPlayView == null) {
                return;
            }
            if (mediaInfo == null) {
                return;
            }
            Log.e(TAG, "startPlayer" + mediaInfo.toString());
            // An already playing player keeps its existing listeners and path.
            if (isPlaying()) {
                return;
            }
            // Both `onCreate` and `onStarted` stamp the time, so the logged duration counts from
            // the later of the two.
            mediaPlayView.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {

                @Override
                public void onCreate() {
                    videoStartTime = System.currentTimeMillis();
                }

                @Override
                public void onStarted() {
                    videoStartTime = System.currentTimeMillis();
                }

                @Override
                public void onPaused() {
                    videoStartTime = 0;
                }

                @Override
                public void onCompleted() {
                    if (videoStartTime > 0) {
                        // The millisecond difference is cast to int before dividing, e.g. 95,400
                        // ms logs 95 seconds.
                        int progress = (int) (System.currentTimeMillis() - videoStartTime) / 1000;
                        MediaPlayerStatusManager.getInstance().log(TVConfigManager.getInstance().getShopId()
                                , mediaInfo.getType() + "", progress, mediaInfo.getPath());
                    }
                    if (onMediaStateListener != null) {
                        onMediaStateListener.onComplete();
                    }
                }

                @Override
                public void onStateChanged(int playState) {
                }

                @Override
                public void onRelease() {
                    videoStartTime = 0;
                }

                @Override
                public void onError() {
                    // Errors are reported to the listener through the same `onComplete` call as a
                    // normal finish.
                    if (onMediaStateListener != null) {
                        onMediaStateListener.onComplete();
                    }
                }
            });

            mediaPlayView.setOnProgressLister(new IPlayer.OnProgressLister() {
                @Override
                public void onProgress(String totalTime, String progressTime, int total, int progress) {

                }

                // Fills the background only when the video is smaller than the screen and the
                // player is preparing, paused or playing.
                @Override
                public void onVideoSizeSmallThanDevice(boolean isSmallThanDevice) {
                    if (mediaPlayView == null) {
                        return;
                    }
                    if (!isSmallThanDevice) {
                        return;
                    }
                    if (mediaPlayView.getCurState() == IPlayer.STATE_PREPARING || mediaPlayView.getCurState() == IPlayer.STATE_PAUSED
                            || mediaPlayView.getCurState() == IPlayer.STATE_PLAYING) {
                        try {
                            // Blur is used on Android N and later while the "enableBlur"
                            // preference is true (default). It loads the media path as a
                            // centre-cropped RGB_565 bitmap, blurs it with
                            // `SupportRSBlurTransformation`, and cross-fades over 1000 ms.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SpUtil.getBoolean(getContext(), "enableBlur", true)) {
                                blur.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // Posting runs the load on the UI thread after the explicit
                                // measure call above.
                                blur.post(() -> {
                                    try {
                                        GlideApp.with(getContext())
                                                .asBitmap()
                                                .load(mediaInfo.getPath())
                                                .centerCrop()
                                                .format(DecodeFormat.PREFER_RGB_565)
                                                .transform(new SupportRSBlurTransformation(25, 2))
                                                .transition(new BitmapTransitionOptions().crossFade(1000))
                                                .into(blur);

                                    } catch (Throwable t) {
                                        // Any Throwable, including OutOfMemoryError, thrown while
                                        // building and starting the request turns blur off in the
                                        // preference for all later calls.
                                        SpUtil.putBoolean(getContext(), "enableBlur", false);
                                        System.gc();
                                    }
                                });
                            } else {
                                // Without blur the fixed `icon_bg` drawable is shown instead.
                                blur.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg));
                            }

                        } catch (Throwable t) {
                            SpUtil.putBoolean(getContext(), "enableBlur", false);
                            System.gc();
                        }
                    }
                }
            });

            mediaPlayView.setOnCompletionListener(mp -> {
                if (onMediaStateListener != null) {
                    onMediaStateListener.onComplete();
                }
            });

            String path = mediaInfo.getPath();
            // The path is set last, so callbacks triggered by loading find the listeners already
            // registered.
            mediaPlayView.setVideoPath(path);

        } catch (Exception e) {
            // Exceptions during setup are only printed; the caller gets no signal and the listener
            // is not told.
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mediaPlayView != null && mediaPlayView.isPlaying();
    }

    public String getUrl() {
        if (mediaPlayView != null) {
            return mediaPlayView.getUrl();
        } else {
            // An empty string stands for "no player".
            return "";
        }
    }

    public void closeVolume() {
        if (mediaPlayView != null) {
            mediaPlayView.closeVolume();
        }
    }

    public void openVolume() {
        if (mediaPlayView != null) {
            mediaPlayView.openVolume();
        }
    }

}
