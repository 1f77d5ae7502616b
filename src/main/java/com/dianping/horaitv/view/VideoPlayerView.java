/*
 * A TV panel that cycles through a list of media items, playing videos in a MediaPlayView and
 * showing images with Picasso, or shows a QR code when the config carries one.
 * mediaInfoSourceList, showIndex and mediaInfo hold the playback state. buildNextMediaInfo
 * advances the index in a cycle, and a video's completion listener or an image's 4 s delayed post
 * calls playNext, which starts the next item only when no video is playing. All delayed image work
 * goes through one main-looper handler, whose queued callbacks are cleared when the QR code is
 * shown, on stop and on detach. The panel also fills up to five queue-info views with dividers,
 * and can build a blurred preview of the next item on a background thread.
 */
package com.dianping.horaitv.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.utils.FastBlur;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.view.player.MediaPlayView;
import com.dianping.util.CollectionUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class VideoPlayerView extends FrameLayout {


    @BindView(R.id.video_player)
    MediaPlayView videoPlayer;

    @BindView(R.id.blur)
    ImageView blur;

    private Context context;
    @BindViews({R.id.view_divider_1, R.id.view_divider_2, R.id.view_divider_3, R.id.view_divider_4})
    List<View> dividerList;

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindViews({R.id.smallTableInfoView1, R.id.smallTableInfoView2, R.id.smallTableInfoView3, R.id.smallTableInfoView4, R.id.smallTableInfoView5})
    List<SmallTableQueueInfoView> tableQueueInfoViewList;

    @BindView(R.id.qrcode_view)
    ShowQrcodeView qrcodeView;

    private AnimationSet animationSet;
    private AlphaAnimation alphaAnimation;

    //媒体播放资源列表
    private List<MediaInfo> mediaInfoSourceList;
    //当前播放的MediaInfo
    private MediaInfo mediaInfo;
    //控制媒体在列表中播放的位置
    private int showIndex = 0;
    /**
     * Carries the delayed image callbacks. After onDestroy sets it to null, callbacks still queued
     * find it null and do nothing.
     */
    private Handler imageDelayDisplayHandler = new Handler(Looper.getMainLooper());

    private Unbinder unbinder;

    private TVConfig tvConfig;

    /**
     * getBlur reloads this from SpUtil on every call, so a value set through setEnableBlueBg only
     * lasts until the next getBlur.
     */
    private boolean enableBlueBg = true;

    public VideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public void setTvConfig(TVConfig tvConfig) {
        this.tvConfig = tvConfig;
    }

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is picked by orientation once, at inflate time.
        LayoutInflater.from(context).inflate(BaseCommonUtils.isLandScape() ? R.layout.view_video_player : R.layout.view_video_player_portrait, this, true);
        // Views are bound here so they can be used before the view is attached. onAttachedToWindow
        // binds again after a detach has unbound them.
        this.unbinder = ButterKnife.bind(this);
        FocusabeUtil.setFcusedBg(this);
        FocusabeUtil.setFcusedBg(videoPlayer);
    }

    public void onCreate(Activity activity) {

    }

    public void showQrCode(String url){
        videoPlayer.setVisibility(GONE);
        imageView.setVisibility(GONE);
        qrcodeView.setVisibility(VISIBLE);
        // Only a type 1 item is paused. Pending image callbacks are removed because they would
        // call startPlay and make the image view visible over the QR code again.
        if (mediaInfo != null && mediaInfo.getType() == 1){
            videoPlayer.pause();
        }
        if (imageDelayDisplayHandler != null){
            imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        }
        qrcodeView.showQrcode(url);
    }

    public void hideQRCode(){
        // Only a type 1 item is restarted here; an image slideshow is not rescheduled.
        qrcodeView.setVisibility(GONE);
        if (mediaInfo != null && mediaInfo.getType() == 1){
            videoPlayer.setVisibility(VISIBLE);
            videoPlayer.start();
        }
    }

    /**
     * Set while updateConfig runs, so a nested call, for instance from valueCallback, returns at
     * once. It is reset at the end of updateConfig.
     */
    boolean isCheckConfig = false;

    public void updateConfig(TVConfig tvConfig, ValueCallback<Boolean> valueCallback) {
        if (tvConfig == null || isCheckConfig) {
            return;
        }
        this.tvConfig = tvConfig;
        isCheckConfig = true;
        // A QR code takes priority over media. valueCallback receives false when this panel shows
        // something and true when it hides itself.
        if (tvConfig.getQrCodeConfig() != null && !TextUtils.isEmpty(tvConfig.getQrCodeConfig().getShowQRCode())) {
            setVisibility(VISIBLE);
            valueCallback.onReceiveValue(false);
            showQrCode(tvConfig.getQrCodeConfig().getShowQRCode());
        } else {
            hideQRCode();
            if (CollectionUtils.isNonEmpty(tvConfig.getMediaInfoList())) {
                setVisibility(VISIBLE);
                valueCallback.onReceiveValue(false);
                // If the new list has the same size as the one already playing, it replaces the
                // old list but keeps showIndex. playNext then re-shows the current item only if no
                // video is playing. Otherwise playback restarts from index 0.
                if (mediaInfo != null && mediaInfoSourceList != null && mediaInfoSourceList.size() == tvConfig.getMediaInfoList().size()) {
                    mediaInfoSourceList = tvConfig.getMediaInfoList();
                    playNext(mediaInfo);
                } else {
                    loadAndPlaySource(tvConfig.getMediaInfoList());
                }

            } else {
                setVisibility(View.GONE);
                valueCallback.onReceiveValue(true);
            }

        }

        isCheckConfig = false;
    }

    /**
     * A null item or one with an empty path is replaced by the item after showIndex. showIndex
     * is advanced to that item.
     */
    private void startPlay(MediaInfo mediaInfo) {
        if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getPath())) {
            this.mediaInfo = mediaInfo;
            Log.e("mediaInfo", this.mediaInfo.getPath());
            // Type 2 is shown as an image. Any other type goes to the video player, which is
            // stopped here before the image is shown.
            if (this.mediaInfo.getType() == 2) {
                imageView.setVisibility(VISIBLE);
                videoPlayer.setVisibility(GONE);
                qrcodeView.setVisibility(GONE);
                videoPlayer.stop();
                File filePath = new File(mediaInfo.getPath());
                //wait measure done
                if (imageView.getMeasuredWidth() == 0 && imageView.getMeasuredHeight() == 0) {
                    // A measured size of 0 by 0 means layout has not run yet. Showing the image
                    // right away would resize to 0 by 0, so the first image is shown after 4 s
                    // instead.
                    imageView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (imageDelayDisplayHandler != null) {
                        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
                        imageDelayDisplayHandler.postDelayed(
                                () -> {
                                    if (imageDelayDisplayHandler != null) {
                                        showImageAndNextReady(filePath);
                                    }
                                }, 4 * 1000);
                    }
                }else {
                    showImageAndNextReady(filePath);
                }
            } else {
                imageView.setVisibility(GONE);
                videoPlayer.setVisibility(VISIBLE);
                qrcodeView.setVisibility(GONE);
                // When a video finishes, showIndex advances and the next item starts.
                videoPlayer.setOnCompletionListener(mp -> playNext(buildNextMediaInfo()));
                videoPlayer.setVideoPath(this.mediaInfo.getPath());
            }
        } else {
           // Skips to the following item. buildNextMediaInfo also moves showIndex to it.
           this.mediaInfo =  buildNextMediaInfo();
           startPlay(this.mediaInfo);
        }
    }

    private void playNext(MediaInfo mediaInfo) {
        // Calls made while a video is playing are ignored. Completion and image timers always fire
        // when no video is running.
        if (!videoPlayer.isPlaying()) {
            startPlay(mediaInfo);
        }
    }

    private void showImageAndNextReady(File filePath){
        Picasso.with(context)
                .load(filePath)
                .resize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                .centerInside()
                .placeholder(R.drawable.icon_img_normal)
                .error(R.drawable.no_connection)
                .into(imageView);
        // Only a list of two or more items schedules a switch after 4 s; a single image stays on
        // screen.
        if (CollectionUtils.isNonEmpty(mediaInfoSourceList) && mediaInfoSourceList.size() > 1) { //多个图片循环 播放
            if (imageDelayDisplayHandler != null) {
                imageDelayDisplayHandler.removeCallbacksAndMessages(null);
                imageDelayDisplayHandler.postDelayed(
                        () -> {
                            if (imageDelayDisplayHandler != null) {
                                playNext(buildNextMediaInfo());
                            }
                        }, 4 * 1000);
            }
        }
    }

    public void loadAndPlaySource(List<MediaInfo> mediaInfoSourceList) {
        if (CollectionUtils.isNonEmpty(mediaInfoSourceList)) {
            this.mediaInfoSourceList = mediaInfoSourceList;
            // Every new list starts from its first item.
            showIndex = 0;
            //开始播放
            startPlay(this.mediaInfoSourceList.get(showIndex));
        }
    }

    private void buildSwitchAnimation(View targetView, boolean in) {
        // The set and the fade are created once and reused. The fade direction comes from the in
        // flag of the first call only; later calls re-add the same animation and replay a 1 s
        // fade.
        if (animationSet == null) {
            animationSet = new AnimationSet(true);
        }
        if (alphaAnimation == null) {
            if (in) {
                alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            } else {
                alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            }
        }
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        targetView.startAnimation(animationSet);
    }


    private MediaInfo buildNextMediaInfo() {
        MediaInfo mediaInfo = null;
        if (CollectionUtils.isNonEmpty(mediaInfoSourceList)) {
            //下标越界后从第零个下标开始
            showIndex = (showIndex >= mediaInfoSourceList.size() - 1) ? 0 : showIndex + 1;
            mediaInfo = mediaInfoSourceList.get(showIndex);
        }
        return mediaInfo;
    }


    public void stop() {
        // Only a video needs stopping; for images, clearing the handler ends the slideshow.
        if (mediaInfo != null && mediaInfo.getType() == 1){
            videoPlayer.pause();
            videoPlayer.stop();
        }
        if (imageDelayDisplayHandler != null){
            imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onDestroy() {
        videoPlayer.release();
        if (imageDelayDisplayHandler != null){
            // Callbacks are not removed here, so they stay queued and rely on this null to do
            // nothing.
            imageDelayDisplayHandler = null;
        }
    }


    public void onBackPressed(Activity activity) {
        // The player is stopped and released only for a playing video. The activity is finished in
        // every case.
        if (mediaInfo != null && mediaInfo.getType() == 1 && videoPlayer.isPlaying()) {
            stop();
            onDestroy();
        }
        activity.finish();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.unbinder = ButterKnife.bind(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        try {
            if (imageDelayDisplayHandler != null){
                imageDelayDisplayHandler.removeCallbacksAndMessages(null);
            }
            if (mediaInfo != null && mediaInfo.getType() == 1){
                videoPlayer.pause();
                videoPlayer.stop();
            }
            // Exceptions in this block are printed so that super.onDetachedFromWindow is still
            // reached.
            this.unbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }


    public void updateCurrentNumberList(List<QueueItemInfo> currentNumberList) {
        // A null list leaves the views as they are, while an empty list hides all of them.
        if (currentNumberList != null) {
            for (SmallTableQueueInfoView tableQueueInfoView : tableQueueInfoViewList) {
                tableQueueInfoView.setVisibility(GONE);
            }
            for (View view : dividerList) {
                view.setVisibility(GONE);
            }
            // With 7 queue items, views 0 to 4 are shown with dividers 0 to 3 between them. With 2
            // items, only views 0 and 1 and divider 0 are shown. Each view also receives the full
            // list size.
            int count = Math.min(currentNumberList.size(), tableQueueInfoViewList.size());
            for (int i = 0; i < count; ++i) {
                SmallTableQueueInfoView tableQueueInfoView = tableQueueInfoViewList.get(i);
                tableQueueInfoView.setVisibility(VISIBLE);
                tableQueueInfoView.setTableQueueInfo(currentNumberList.get(i), currentNumberList.size());
                if (i != count - 1) {
                    dividerList.get(i).setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This runs when this view or one of its ancestors changes visibility. Only a video item
        // reacts to it.
        if (mediaInfo != null && mediaInfo.getType() == 1 && videoPlayer != null){
            try {
                // INVISIBLE takes the resume branch.
                if (visibility == GONE){
                    videoPlayer.setVisibility(GONE);
                    // 隐藏时暂停视频
                    videoPlayer.pause();
                }else {
                    videoPlayer.setVisibility(VISIBLE);
                    videoPlayer.start();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Blurs the item after the current one with radius 5 on a new thread, and hands the result to
     * valueCallback on the main thread. A null bitmap is not passed on. Any exception stores
     * enableBlur as false, so later calls skip the work until that preference is set to true
     * again.
     */
    public void getBlur(ValueCallback<Bitmap> valueCallback){
        // Looks at the next item without moving showIndex, so playback order is unchanged.
        MediaInfo mediaInfo = getNextMediaInfo();
        enableBlueBg = SpUtil.getBoolean(getContext(), "enableBlur", true);
        if (enableBlueBg && this.mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getPath())){
            new Thread(() -> {
                try {
                    Bitmap bitmap;
                    if (mediaInfo.getType() == 2) {
                        bitmap = Picasso.with(getContext()).load(new File(mediaInfo.getPath())).get();
                        bitmap = FastBlur.blur(bitmap, 5);
                    }else {
                        // A video is blurred from a MINI_KIND thumbnail of its file.
                        bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfo.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                        bitmap = FastBlur.blur(bitmap, 5);
                    }
                    Bitmap finalBlurBitmap = bitmap;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (finalBlurBitmap != null) {
                            valueCallback.onReceiveValue(finalBlurBitmap);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    NovaCodeLog.e(VideoPlayerView.class, e.getMessage());
                    SpUtil.putBoolean(getContext(), "enableBlur", false);
                }

            }).start();
        }
    }

    private MediaInfo getNextMediaInfo() {
        MediaInfo mediaInfo = null;
        if (CollectionUtils.isNonEmpty(mediaInfoSourceList)) {
            //下标越界后从第零个下标开始
            int showIndex = (this.showIndex >= mediaInfoSourceList.size() - 1) ? 0 : this.showIndex + 1;
            mediaInfo = mediaInfoSourceList.get(showIndex);
        }
        return mediaInfo;
    }

    /**
     * getBlur overwrites this value from SpUtil on its next call.
     */
    public void setEnableBlueBg(boolean enableBlueBg) {
        this.enableBlueBg = enableBlueBg;
    }
}
