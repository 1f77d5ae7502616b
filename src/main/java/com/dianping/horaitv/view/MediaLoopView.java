/*
 * Shows a rotating set of pages (recommended dishes, reviews, a shop QR code, images and videos)
 * in a ViewPager, or a single QR code overlay when the config names one. updateConfig picks
 * between the QR code, the page loop, or hiding the view, and tells the caller through the
 * callback whether it hid (true) or is showing content (false). checkDPFragments rebuilds
 * fragments only when the freshly built item list differs from the current one. A main-thread
 * Handler posts `runnable` to move to the next page after a delay on non-video pages, while video
 * pages wait for a PlayCompletedEvent, which runs it at once. The host must forward its lifecycle
 * calls so playback and pending posts stop.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.LoopFragmentStatePagerAdapter;
import com.dianping.horaitv.datasource.LoopItemDataSource;
import com.dianping.horaitv.event.PlayCompletedEvent;
import com.dianping.horaitv.fragment.LazyLoadFragment;
import com.dianping.horaitv.fragment.loopdish.BaseRecommandFragment;
import com.dianping.horaitv.fragment.loopdish.RecommandDPFragment;
import com.dianping.horaitv.fragment.loopdish.RecommandDishFragment;
import com.dianping.horaitv.fragment.loopdish.ShopQRCodeFragment;
import com.dianping.horaitv.fragment.media.ImageFragment;
import com.dianping.horaitv.fragment.media.MediaPlayerStatusManager;
import com.dianping.horaitv.fragment.media.VideoPlayFragment;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.util.CollectionUtils;
import com.dianping.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaLoopView extends FrameLayout {

    /**
     * Delay in milliseconds (5000) before moving past any page that is not a video.
     */
    public static final int interval = 5 * 1000;
    // 当前显示的节目
    private int showIndex = 0;
    ViewPager viewPager;
    private LoopFragmentStatePagerAdapter adapter;
    /**
     * Kept parallel to pagedItems: entry i of each describes the same page, showIndex indexes
     * both, and initFragments appends to both together.
     */
    private final List<LazyLoadFragment> fragments = new ArrayList<>();
    private final List<DPLoopItem> pagedItems = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Main-looper handler that drives page advancement; onDestroy sets it to null, after which the
     * null checks in the runnable, onResume and onRecieveCompleted schedule nothing more.
     */
    private Handler imageDelayDisplayHandler = new Handler(Looper.getMainLooper());
    /**
     * Last item list accepted from the config and compared against new ones; it may hold items
     * that got no fragment, so its indexes need not match pagedItems.
     */
    public List<DPLoopItem> loopItems = new ArrayList<>();
    TVConfig tvConfig;
    ShowQrcodeView qrcodeView;
    SmallQueueView smallQueueView;
    /**
     * Set and cleared within one updateConfig call on the same thread, so it only rejects calls
     * made while that call is still running, for example from inside the callback.
     */
    boolean isCheckConfig = false;

    public MediaLoopView(Context context) {
        super(context);
        init(context);
    }

    public MediaLoopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaLoopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx){
        // Layout is picked by orientation; both layouts must provide the viewPager, qrcode_view
        // and smallQueueView ids read below.
        View view = LayoutInflater.from(ctx).inflate(BaseCommonUtils.isLandScape()?R.layout.view_video_player:R.layout.view_video_player_portrait,this,true);
        viewPager = view.findViewById(R.id.viewPager);
        qrcodeView = view.findViewById(R.id.qrcode_view);
        smallQueueView = view.findViewById(R.id.smallQueueView);
    }

    /**
     * Moves to the next page and decides whether to schedule the following move; run by the timer,
     * by onRecieveCompleted and once per initFragments.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When playback cannot move on, it returns without rescheduling, so the next move must
            // come from a PlayCompletedEvent or a lifecycle call.
            boolean canNext = MediaPlayerStatusManager.getInstance().canPlayNextOne();
            Log.e("TTT",canNext?"准备播放下一条":"当前正在播放，不能播放下一条");
            if(!canNext){
                return;
            }
            if(fragments.size()>0){
                // Wraps around: with 3 fragments, showIndex 2 becomes 3 and then 0.
                showIndex++;
                if(showIndex>fragments.size()-1){
                    showIndex=0;
                }
                try {
                    // A video page (media type 1) whose local file does not exist is skipped by
                    // one extra step; the page after it is not checked again.
                    if(CollectionUtils.isNonEmpty(pagedItems) && pagedItems.get(showIndex).type==DPLoopItem.TYPE_MEDIAINFO && pagedItems.get(showIndex).mediaInfo!=null && pagedItems.get(showIndex).mediaInfo.getType()==1){
                        if(!new File(pagedItems.get(showIndex).mediaInfo.getPath()).exists()){
                            showIndex++;
                        }
                    }
                    if(showIndex>fragments.size()-1){
                        showIndex=0;
                    }
                    // false jumps without the scroll animation.
                    viewPager.setCurrentItem(showIndex,false);
                    MediaPlayerStatusManager.getInstance().checkLoopChanged(pagedItems.get(showIndex));

                    // With one page the pager stays on the same item and onPageSelected does not
                    // fire, so the video is started or released here instead.
                    if(fragments.size()==1){
                        checkVideoStartOrStop();
                    }
                    if(imageDelayDisplayHandler==null){
                        return;
                    }
                    // Clears the pending post so at most one timed advance is queued.
                    imageDelayDisplayHandler.removeCallbacks(this);
                    if(CollectionUtils.isNonEmpty(pagedItems)){
                        DPLoopItem item = pagedItems.get(showIndex);
                        imageDelayDisplayHandler.removeCallbacks(runnable);
                        // Video pages schedule no timer; the next move waits for the
                        // PlayCompletedEvent handled in onRecieveCompleted. All other pages move
                        // on after the interval.
                        if(item != null && item.getType() == DPLoopItem.TYPE_MEDIAINFO && item.getMediaInfo()!=null && item.getMediaInfo().getType()==1){
                            return;
                        }else{
                            imageDelayDisplayHandler.postDelayed(runnable, interval);
                        }
                    }
                  
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }            
        }
    };

    /**
     * Shows the QR overlay, pauses a playing video and cancels every pending post so the pages
     * stop advancing while the code is shown.
     */
    public void showQrCode(String qrCodeUrl){
        qrcodeView.setVisibility(View.VISIBLE);
        VideoPlayFragment currentPlayFragment = getCurrentVideoFragment();
        if(currentPlayFragment!=null && currentPlayFragment.isPlaying()){
            currentPlayFragment.pause();
        }
        if(imageDelayDisplayHandler!=null){
            imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        }
        qrcodeView.showQrcode(qrCodeUrl);
    }

    /**
     * Returns the fragment at showIndex only when it is a VideoPlayFragment reached through
     * BaseRecommandFragment; null for an empty list, an out-of-range index or any other page.
     */
    public VideoPlayFragment getCurrentVideoFragment(){
        if(fragments==null){
            return null;
        }
        if(fragments.size()>0){
            if(showIndex>fragments.size()-1){
                return null;
            }
            LazyLoadFragment current = fragments.get(showIndex);
            if(current instanceof BaseRecommandFragment){
                BaseRecommandFragment recommandFragment = (BaseRecommandFragment) current;
                if(recommandFragment instanceof VideoPlayFragment){
                    return (VideoPlayFragment) recommandFragment;
                }
            }
        }
        return null;
    }

    public void hideQRCode(){
        qrcodeView.setVisibility(View.GONE);
    }

    /**
     * A null config is ignored. With a QR code configured, only the overlay is shown; otherwise
     * the loop is checked and the callback receives true only if the view hides itself.
     */
    public void updateConfig(AppCompatActivity appCompatActivity, TVConfig tvConfig, ValueCallback<Boolean> callback){
        if (tvConfig == null){
            return;
        }
        if(isCheckConfig){
            return;
        }
        this.tvConfig = tvConfig;
        isCheckConfig = true;
        if(tvConfig!=null && tvConfig.getQrCodeConfig()!=null && !TextUtils.isEmpty(tvConfig.getQrCodeConfig().getShowQRCode())){
            // 配置了二维码，只显示二维码
            setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            callback.onReceiveValue(false);
            showQrCode(tvConfig.getQrCodeConfig().getShowQRCode());
        }else {
            hideQRCode();
            viewPager.setVisibility(View.VISIBLE);
            checkDPFragments(appCompatActivity, tvConfig, callback);
        }
        isCheckConfig = false;
    }

    /**
     * Starts at 0, so an empty result on the first check takes the early return in
     * checkDPFragments.
     */
    private int lastChangeState = 0;      // 上一次的状态 0 无数据 1 数据变更 2 数据未变

    /**
     * State derivation: a changed, non-empty list gives 1 and rebuilds; an unchanged, non-empty
     * list gives 2 and resumes; an empty list in either case gives 0 and hides.
     */
    private void checkDPFragments(AppCompatActivity appCompatActivity, TVConfig config,ValueCallback<Boolean> callback){
        List<DPLoopItem> cacheLoops = LoopItemDataSource.buildLoops(config, config.getMediaInfoList());
        int state;
        if(LoopItemDataSource.isDpLoopItemHasDiff(cacheLoops, loopItems)){
            // 数据变更了
            if(cacheLoops.isEmpty()){
                state = 0;
            }else {
                state = 1;
            }
        }else {
            if(loopItems.isEmpty()){
                state = 0;
            }else {
                state = 2;
            }
        }

        // Two empty results in a row hide again without updating lastChangeState, which stays 0.
        if(lastChangeState ==0 && state==0){
            //上一次是0，现在是0
            showBigQueue(callback);
            return;
        }

        lastChangeState = state;

        switch (state){
            case 0:{
                showBigQueue(callback);
            }
            break;
            case 1:{
                setVisibility(View.VISIBLE);
                callback.onReceiveValue(false);
                viewPager.setVisibility(View.VISIBLE);
                // loopItems is replaced only here, so later comparisons use this list;
                // showBigQueue empties it, so the next non-empty config counts as changed.
                loopItems = cacheLoops;
                initFragments(appCompatActivity);
            }
            break;
            case 2:{
                setVisibility(View.VISIBLE);
                callback.onReceiveValue(false);
                // Restarts the current video or reposts the timer for the page already shown.
                onResume();
            }
            break;
            default:
               showBigQueue(callback);
               break;
        }
    }

    /**
     * Hides the view, reports true to the caller, then tears the loop down: releases videos,
     * empties the three lists, detaches the adapter, resets the index, cancels posts and clears
     * the status manager's player.
     */
    private void showBigQueue(ValueCallback<Boolean> callback){
        // Runs while fragments is still filled, so the overridden setVisibility can pause the
        // current video before it is released.
        setVisibility(View.GONE);
        callback.onReceiveValue(true);
        releaseMediaVideoPlayer();
        loopItems.clear();
        pagedItems.clear();
        fragments.clear();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        viewPager.setAdapter(null);
        adapter = null;
        showIndex = 0;
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        releaseMediaVideoPlayer();
        MediaPlayerStatusManager.getInstance().setVideoPlayer(null);
    }

    /**
     * Calls release on every VideoPlayFragment in fragments; other page types are left alone.
     */
    private void releaseMediaVideoPlayer(){
        for(LazyLoadFragment lazyLoadFragment : fragments){
            if(lazyLoadFragment instanceof BaseRecommandFragment){
                BaseRecommandFragment recommandFragment = (BaseRecommandFragment) lazyLoadFragment;
                if(recommandFragment instanceof VideoPlayFragment){
                    VideoPlayFragment videoPlayFragment = (VideoPlayFragment) recommandFragment;
                    videoPlayFragment.release();
                }
            }
        }
    }

    /**
     * Builds one fragment per loop item: dish, review, QR code, image (media type 2) or video
     * (media type 1). Items of other types, or with no MediaInfo, get no page, which is why
     * pagedItems records the source item of each fragment.
     */
    private void initFragments(AppCompatActivity appCompatActivity) {
        try {
            releaseMediaVideoPlayer();
            MediaPlayerStatusManager.getInstance().setVideoPlayer(null);
            fragments.clear();
            pagedItems.clear();
            LazyLoadFragment baseFragment;
            showIndex = 0;
            for (DPLoopItem item : loopItems) {
                baseFragment = null;
                if (item.getType() == DPLoopItem.TYPE_DISH) {//推荐菜
                    baseFragment = new RecommandDishFragment();
                } else if (item.getType() == DPLoopItem.TYPE_REVIEW){ //推荐点评
                    baseFragment = new RecommandDPFragment();
                } else if(item.getType() == DPLoopItem.TYPE_QRCODE){
                    baseFragment = new ShopQRCodeFragment();
                } else if (item.getType() == DPLoopItem.TYPE_MEDIAINFO) {//是视频或者图片
                    MediaInfo media = item.getMediaInfo();
                    if (media != null) {
                        if (media.getType() == 2) {//是图片
                            baseFragment = new ImageFragment();
                        }
                        if (media.getType() == 1) {//是视频
                            baseFragment = new VideoPlayFragment();
                        }
                    }
                }
                if (baseFragment != null) {
                    Bundle bundle = new Bundle();
                    // Each fragment reads its item from the "dploop" argument.
                    bundle.putSerializable("dploop", item);
                    baseFragment.setArguments(bundle);
                    if (fragments.contains(baseFragment) == false) {
                        fragments.add(baseFragment);
                        pagedItems.add(item);
                    }
                }
            }
            adapter = new LoopFragmentStatePagerAdapter(appCompatActivity.getSupportFragmentManager());
            // The adapter gets its own copy, so later clears of fragments do not change the list
            // it pages over.
            ArrayList fragmentArrayList = new ArrayList<>(fragments);
            adapter.setFragmentList(fragmentArrayList);
            if(viewPager==null){
                viewPager = findViewById(R.id.viewPager);
            }
            viewPager.setAdapter(adapter);
            // A page change starts or releases the video on the new page, but only when the status
            // manager allows moving on.
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    boolean canNext = MediaPlayerStatusManager.getInstance().canPlayNextOne();
                    Log.e("TTT",canNext?"准备播放下一条":"当前正在播放，不能播放下一条");
                    if(!canNext){
                        return;
                    }
                    checkVideoStartOrStop();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            // Removes the previous listener so repeated rebuilds do not stack listeners.
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = listener;
            viewPager.addOnPageChangeListener(listener);
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);
            if (imageDelayDisplayHandler != null) {
                // Starts the cycle: the first move is attempted after the interval, and
                // canPlayNextOne still gates it.
                imageDelayDisplayHandler.postDelayed(runnable, interval);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Releases the current video when the config has a null or empty media list; otherwise, or
     * when tvConfig is null, starts it.
     */
    private void checkVideoStartOrStop(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (videoPlayFragment != null) {
            if (tvConfig != null && (tvConfig.getMediaInfoList() == null || tvConfig.getMediaInfoList().isEmpty())) {
                videoPlayFragment.release();
            }else{
                videoPlayFragment.startPlayer();
            }
        }
    }

    /**
     * On a video page, stops playback and cancels the timer if the config has no media, else asks
     * the fragment to prepare with true; on any other page, posts the next move after the
     * interval.
     */
    public void onResume(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (videoPlayFragment != null) {
            if (tvConfig != null && (tvConfig.getMediaInfoList() == null || tvConfig.getMediaInfoList().isEmpty())) {
                videoPlayFragment.stop();
                if (null != imageDelayDisplayHandler) {
                    imageDelayDisplayHandler.removeCallbacks(runnable);
                }
            }else {
                videoPlayFragment.prepareFetchData(true);
            }
        }else{
            if (null != imageDelayDisplayHandler) {
                imageDelayDisplayHandler.postDelayed(runnable, interval);
            }
        }
    }

    /**
     * Pauses the current video and cancels all pending moves; onResume restarts them.
     */
    public void onPause(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (null != videoPlayFragment) {
            videoPlayFragment.pause();
        }
        if (null != imageDelayDisplayHandler) {
            imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onStop(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (null != videoPlayFragment) {
            videoPlayFragment.stop();
        }
        if (null != imageDelayDisplayHandler) {
            imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases only the current video and drops the handler, which ends timed advancement for this
     * view.
     */
    public void onDestroy(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (null != videoPlayFragment) {
            videoPlayFragment.release();
        }
        if (null != imageDelayDisplayHandler) {
            imageDelayDisplayHandler = null;
        }
    }

    public void onBackPressed(){
        onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow; PlayCompletedEvent delivery needs this
        // registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread; clears pending posts and runs the advance immediately, so a
     * finished video moves on without waiting for the interval.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecieveCompleted(PlayCompletedEvent completedEvent){
        if(imageDelayDisplayHandler!=null){
            imageDelayDisplayHandler.removeCallbacksAndMessages(null);
            imageDelayDisplayHandler.post(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Wrapped so that a failure while tearing down or unregistering still reaches
        // super.onDetachedFromWindow.
        try {
            if(imageDelayDisplayHandler!=null){
                imageDelayDisplayHandler.removeCallbacksAndMessages(null);
            }
            onDestroy();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    public void updateCurrentNumberList(List<QueueItemInfo> data){
        smallQueueView.updateCurrentNumberList(data);
    }

    public void setSmallQueueViewGone(){
        smallQueueView.setVisibility(View.GONE);
    }

    /**
     * True if any loop item is media with a non-null MediaInfo, whether or not a fragment was
     * built for it.
     */
    public boolean isMediaLooping(){
        boolean hasMediaData = false;
        for(DPLoopItem item : loopItems){
            if(item.getType()==DPLoopItem.TYPE_MEDIAINFO && item.getMediaInfo()!=null){
               hasMediaData = true;
            }
        }
        return hasMediaData;
    }

    /**
     * Keeps playback in step with visibility: VISIBLE starts the current video, or calls onStop
     * when the config has no media; any other value pauses it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        VideoPlayFragment currentPlayFragment = getCurrentVideoFragment();
        if(currentPlayFragment!=null){
            if(visibility==View.VISIBLE){
                if (tvConfig != null && (tvConfig.getMediaInfoList() == null || tvConfig.getMediaInfoList().isEmpty())) {
                    onStop();
                }else{
                    currentPlayFragment.start();
                }
            }else{
                currentPlayFragment.onPause();
            }
        }
    }

    public void closeVolume(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (videoPlayFragment != null)
            videoPlayFragment.closeVolume();
    }

    public void openVolume(){
        VideoPlayFragment videoPlayFragment = getCurrentVideoFragment();
        if (videoPlayFragment != null)
            videoPlayFragment.openVolume();
    }



}
