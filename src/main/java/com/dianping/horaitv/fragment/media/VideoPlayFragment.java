/*
 * Plays a single video item in a MediaPlayView. Behind it sits an ImageView that gets a blurred
 * frame of the same video when the player reports the video as smaller than the device. The public
 * wrappers forward to the player and do nothing before onCreateView has found it. fetchData and
 * onResume both go through checkPlayOrReStart, which chooses between a full setup in startPlayer
 * and resuming with start; onPause pauses. startPlayer installs listeners that time each run and
 * report the watched seconds through MediaPlayerStatusManager on completion.
 */
package com.dianping.horaitv.fragment.media;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dianping.horaitv.GlideApp;
import com.dianping.horaitv.R;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.fragment.loopdish.BaseRecommandFragment;
import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.glide.SupportRSBlurTransformation;
import com.dianping.horaitv.view.player.IPlayer;
import com.dianping.horaitv.view.player.MediaPlayView;
import com.dianping.util.Log;

public class VideoPlayFragment extends BaseRecommandFragment {
    private static final String TAG = VideoPlayFragment.class.getSimpleName();
    MediaPlayView mediaPlayView;
    ImageView blur;
    /**
     * Wall-clock millis when the current run started; 0 means nothing is being timed, and
     * onCompleted logs only while it is positive.
     */
    long videoStartTime = 0L;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videoplay, container, false);
        mediaPlayView = view.findViewById(R.id.mediaPlayView);
        blur = view.findViewById(R.id.blur);
        return view;
    }

    /**
     * With no player view this reports STATE_ERROR, which sends checkPlayOrReStart into
     * startPlayer; that call then stops at its null check.
     */
    public int getCurState() {
        if (mediaPlayView != null) {
            return mediaPlayView.getCurState();
        }
        return IPlayer.STATE_ERROR;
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
        // Skipped while already playing, so a second call does nothing.
        if (isPlaying()) {
            return;
        }
        mediaPlayView.start();
    }

    public void release() {
        if (mediaPlayView == null) {
            return;
        }
        mediaPlayView.release();
        Log.e("TTT", " release");
    }


    @Override
    public void fetchData() {
        Log.e("TTT", "检查 fetchData");
        Log.e("TTT", getUrl());

        if (isPlaying()) {
            return;
        }
        checkPlayOrReStart();
    }


    private void checkPlayOrReStart() {
        // States are checked in order. Prepared, playing or preparing means playback is under way;
        // error, completed or idle need a fresh setVideoPath through startPlayer. Any other state,
        // such as STATE_PAUSED, is resumed with start.
        if (getCurState() == IPlayer.STATE_PREPARED || getCurState() == IPlayer.STATE_PLAYING || getCurState() == IPlayer.STATE_PREPARING) {
            // nothing to do in these states
        } else if (isPlaying()) {
            Log.e("TTT", "checkPlayOrReStart： 已有在播放项");
        } else if (getCurState() == IPlayer.STATE_ERROR || getCurState() == IPlayer.STATE_PLAYBACK_COMPLETED || getCurState() == IPlayer.STATE_IDLE) {
            Log.e("TTT", "checkPlayOrReStart： 复位或完成或出错状态允许播放视频");
            startPlayer();
        } else {
            Log.e("TTT", "checkPlayOrReStart：" + "play_state:" + getCurState() + " 暂停状态，准备继续播放");
            if (isPlaying()) {
                return;
            }
            start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TTT", "检查 onResume");
        Log.e("TTT", getUrl());
        // Drives playback only when the inherited isVisibleToUser is true and isDataInitiated is
        // false.
        if (!isVisibleToUser) {
            return;
        }
        if (isDataInitiated){
            return;
        }
        if (isPlaying()) {
            return;
        }
        checkPlayOrReStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
        Log.e("TTT", " onPause");
    }

    public void startPlayer() {
        // Requires an attached, non-finishing activity, a TYPE_MEDIAINFO item with a MediaInfo,
        // and a player view. Listeners are set before setVideoPath so they are in place when the
        // new source starts reporting.
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
            return;
        }
        if (dpLoopItem == null){
            return;
        }
        if (dpLoopItem.type != DPLoopItem.TYPE_MEDIAINFO) {
            return;
        }

        try {
            final MediaInfo mediaInfo = dpLoopItem.getMediaInfo();
            if (mediaPlayView == null) {
                return;
            }
            if (mediaInfo == null) {
                return;
            }
            Log.e("VideoPlayFragment", "startPlayer" + mediaInfo.toString());
            if (isPlaying()){
                return;
            }
            mediaPlayView.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
                // Creation and start both reset the timer, while pause and release clear it, so a
                // run that was paused and never restarted is not logged on completion.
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
                    videoStartTime = 0L;
                }

                @Override
                public void onCompleted() {

                    if (videoStartTime > 0) {
                        // The cast applies to the millisecond difference before the integer
                        // division, so seconds are truncated: a start at 10,000 ms and completion
                        // at 25,500 ms gives 15,500 / 1000 = 15.
                        int viewTime = (int) (System.currentTimeMillis() - videoStartTime) / 1000;
                        // The leading empty string makes this a string concatenation, not a sum;
                        // numeric types 1 and 3 give "13", not 4.
                        String category = "" + dpLoopItem.getType() + dpLoopItem.getMediaInfo().getType();

                        MediaPlayerStatusManager.getInstance().log(TVConfigManager.getInstance().getShopId(), category, viewTime, dpLoopItem.getMediaInfo().getPath());
                    }
                }

                @Override
                public void onRelease() {
                    videoStartTime = 0L;
                }

                @Override
                public void onError() {
                }

                @Override
                public void onStateChanged(int state) {

                }
            });

            mediaPlayView.setOnProgressLister(new IPlayer.OnProgressLister() {
                @Override
                public void onProgress(String curMillis, String maxMillis, int curDuration, int maxDuration) {

                }

                @Override
                public void onVideoSizeSmallThanDevice(boolean small) {
                    if (mediaPlayView == null) {
                        return;
                    }

                    // The backdrop is drawn only for a small video while the player is preparing,
                    // paused or playing; otherwise the blur view keeps what it had.
                    if (small) {
                        if (mediaPlayView.getCurState() == IPlayer.STATE_PREPARING ||
                                mediaPlayView.getCurState() == IPlayer.STATE_PAUSED ||
                                mediaPlayView.getCurState() == IPlayer.STATE_PLAYING
                        ) {
                            try {
                                // Uses the same gate as the image screen, API 24 or newer and
                                // enableBlur still true. The frame is loaded from the video path,
                                // center-cropped, decoded as RGB_565 and cross-faded over one
                                // second.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SpUtil.getBoolean(getActivity(), "enableBlur", true)) {
                                    blur.measure(-1, -1);
                                    blur.post(() ->{
                                        try {
                                            GlideApp.with(VideoPlayFragment.this)
                                                    .asBitmap()
                                                    .load(mediaInfo.getPath())
                                                    .centerCrop()
                                                    .format(DecodeFormat.PREFER_RGB_565)
                                                    .transform(new SupportRSBlurTransformation(25, 2))
                                                    .transition(new BitmapTransitionOptions().crossFade(1000))
                                                    .into(blur);
                                        }catch (Throwable throwable){
                                            // A failure here, or in the surrounding setup, stores
                                            // false in enableBlur so later videos skip blurring.
                                            SpUtil.putBoolean(getActivity(), "enableBlur", false);
                                            System.gc();
                                        }
                                    });
                                } else {
                                    blur.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg));
                                }
                            } catch (Throwable throwable) {
                                SpUtil.putBoolean(getActivity(), "enableBlur", false);
                                System.gc();
                            }
                        }
                    }
                }

            });
            // Exceptions anywhere in this setup are only printed.
            mediaPlayView.setVideoPath(mediaInfo.getPath());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isPlaying() {
        if (mediaPlayView != null) {
            return mediaPlayView.isPlaying();
        }
        return false;
    }


    public String getUrl() {
        // Returns an empty string when no player view exists, so the log calls in fetchData and
        // onResume do not get null from this branch.
        if (mediaPlayView != null) {
            return mediaPlayView.getUrl();
        }
        return "";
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
