/*
 * Shows MediaInfo entries as pages of custom views in a pager that ignores touch, and moves to the
 * next page whenever a page view reports completion through onComplete. update copies the list and
 * rebuilds the page views: a video becomes a video page followed by an extra image page, images
 * (type 2) and QR codes (type 3) become one page each, and type 4 expands into one page per
 * recommended dish and review from the TVConfigManager config. A voice-call callback mutes every
 * video page while a message plays and unmutes them when it ends.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.MediaViewAdapter;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.impl.OnMediaStateListener;
import com.dianping.horaitv.model.Dish;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.Review;
import com.dianping.horaitv.utils.callplayer.HoraiCallManager;
import com.dianping.horaitv.utils.callplayer.PlayErrorInfo;
import com.dianping.horaitv.utils.callplayer.VoicePlayCallback;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayLoopView extends FrameLayout implements OnMediaStateListener {

    private ViewPager viewPager;
    private MediaViewAdapter adapter;
    /**
     * Index the auto-advance logic last moved to, tracked separately from the pager's current
     * item.
     */
    private int autoCurrIndex = 0;

    private List<MediaInfo> list = new ArrayList<MediaInfo>();
    /**
     * Shared with the adapter by reference; buildViewList refills it in place before
     * notifyDataSetChanged.
     */
    private List<View> listView = new ArrayList<View>();

    public MediaPlayLoopView(Context context) {
        super(context);
        init(context);
    }

    public MediaPlayLoopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaPlayLoopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_media_loop_layout, this, true);

        viewPager = findViewById(R.id.viewPager);
        // Consuming every touch blocks swiping, so only onComplete changes pages.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //视图可视，但不获取焦点
        viewPager.setFocusable(false);
        viewPager.setFocusableInTouchMode(false);

        adapter = new MediaViewAdapter(listView);
        viewPager.setAdapter(adapter);

        // Each callback walks listView when it fires, so it affects whatever pages exist at that
        // moment.
        HoraiCallManager.getInstance().addCallBack(new VoicePlayCallback() {
            @Override
            public void onPlayStart(String message) {
                for (View v : listView) {
                    if (v instanceof VideoPlayView) {
                        ((VideoPlayView) v).closeVolume();
                    }
                }

            }

            @Override
            public void onPlayEnd(String message) {
                for (View v : listView) {
                    if (v instanceof VideoPlayView) {
                        ((VideoPlayView) v).openVolume();
                    }
                }
            }

            @Override
            public void onPlayError(PlayErrorInfo errorInfo, String message) {

            }
        });
    }

    /**
     * The size check runs before notifyDataSetChanged while the pager still holds its old
     * position; for example, at index 4 of 5 pages, an update to 2 pages resets both indexes to 0.
     */
    public void update(List<MediaInfo> currlist) {
        list.clear();
        list.addAll(currlist);
        buildViewList(getContext());
        boolean shrunk = viewPager.getCurrentItem() >= adapter.getCount() || autoCurrIndex >= adapter.getCount();
        adapter.notifyDataSetChanged();
        if (shrunk) {
            viewPager.setCurrentItem(0);
            autoCurrIndex = 0;
        }
    }

    private void buildViewList(Context context) {
        listView.clear();
        for (MediaInfo info : list) {
            // A video page is always followed by an image page built with null info and 500.
            if (info.getType() == 1) {
                VideoPlayView videoPlayView = new VideoPlayView(context, info, this);
                listView.add(videoPlayView);

                //每个视频后面增加一个图片页
                ImagePlayView imagePlayView = new ImagePlayView(context, null, this, 500);
                listView.add(imagePlayView);

            } else if (info.getType() == 2) {
                ImagePlayView imagePlayView = new ImagePlayView(context, info, this);
                listView.add(imagePlayView);
            } else if (info.getType() == 3) {
                QrcodeView qrcodeView = new QrcodeView(context, info, this);
                listView.add(qrcodeView);
            } else if (info.getType() == 4) {
                // Dish pages come before review pages; nothing is added when the config, its
                // recommend data or both arrays are missing or empty.
                if (TVConfigManager.getInstance().getTvConfig() != null &&
                        TVConfigManager.getInstance().getTvConfig().getRecommend() != null) {
                    Dish[] dishes = TVConfigManager.getInstance().getTvConfig().getRecommend().userRecommandDishes;
                    if (dishes != null && dishes.length > 0) {
                        for (Dish dish : dishes) {
                            RecommendDishView recommendDishView = new RecommendDishView(context, dish, this);
                            listView.add(recommendDishView);
                        }
                    }
                    Review[] reviews = TVConfigManager.getInstance().getTvConfig().getRecommend().userReviewList;
                    if (reviews != null && reviews.length > 0) {
                        for (Review item : reviews) {
                            RecommendDpView recommendDpView = new RecommendDpView(context, item, this);
                            listView.add(recommendDpView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Example with 3 pages: completing at index 2 sets -1, then 0, and jumps back to the start
     * without animation; completing at 0 scrolls to 1.
     */
    @Override
    public void onComplete() {

        if (autoCurrIndex == listView.size() - 1) {
            autoCurrIndex = -1;
        }
        autoCurrIndex++;
        if (autoCurrIndex != 0) {
            viewPager.setCurrentItem(autoCurrIndex);
        } else {
            // A single page cannot change, so a lone video is restarted directly instead.
            if (listView.size() == 1) {
                View view = listView.get(0);
                if (view instanceof VideoPlayView) {
                    ((VideoPlayView) listView.get(0)).restart();
                }
            } else {
                viewPager.setCurrentItem(autoCurrIndex, false);
            }
        }
    }


}
