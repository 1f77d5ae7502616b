/*
 * Shows one recommended dish full-screen for a fixed time. The constructor inflates the layout and
 * caches its child views. Attaching to a window fills the picture, QR code and labels, then starts
 * a five-second timer on the main looper. When the timer fires, the listener passed to the
 * constructor gets onComplete, so a caller can move to the next item; detaching cancels the timer.
 * While measuring, the info panel is scaled by the ratio of this view's width to the screen width.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dianping.horaitv.R;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.fragment.loopdish.RecommandDishFragment;
import com.dianping.horaitv.impl.OnMediaStateListener;
import com.dianping.horaitv.model.Dish;
import com.dianping.horaitv.utils.PrintUtils;
import com.dianping.horaitv.utils.TVNovaLogUtil;

/**
 * 推荐菜
 */
public class RecommendDishView extends FrameLayout {
    private ImageView dishPic;
    private ImageView qrCode;
    private FrameLayout recommendInfoLayout;
    private LinearLayout qrcodeLayout;
    private TextView qrcodeTip;
    private TextView recommendLabel;
    private TextView dishName;
    private TextView recommendCount;
    private Dish dish;
    /**
     * Display time in milliseconds before onComplete is reported; 5000 means five seconds after
     * attach.
     */
    public static final int interval = 5000;
    /**
     * Bound to the main looper, so the runnable and the listener callback both run on the UI
     * thread.
     */
    private Handler imageDelayDisplayHandler = new Handler(Looper.getMainLooper());
    /**
     * The null check lets a view built without a listener time out without reporting anything.
     */
    private Runnable runnable = () -> {
        if (this.onMediaStateListener != null) {
            this.onMediaStateListener.onComplete();
        }
    };
    private OnMediaStateListener onMediaStateListener;

    public RecommendDishView(@NonNull Context context, Dish dish, OnMediaStateListener onMediaStateListener) {
        super(context);
        this.dish = dish;
        this.onMediaStateListener = onMediaStateListener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recommand_dish, this);
        dishPic = findViewById(R.id.dishPic);
        recommendInfoLayout = findViewById(R.id.recommendInfoLayout);
        qrCode = findViewById(R.id.qrcode);
        qrcodeTip = findViewById(R.id.qrcodeTip);
        qrcodeLayout = findViewById(R.id.qrcodeLayout);
        recommendLabel = findViewById(R.id.recommondLabel);
        dishName = findViewById(R.id.dishName);
        recommendCount = findViewById(R.id.recommondCount);
    }

    private void loadDish() {
        if (getContext() == null) {
            return;
        }
        if (dish == null) {
            Log.e("RecommandDishFragment", "dpLoopItem ==null");
            return;
        }

        if (dishPic == null) {
            Log.e("RecommandDishFragment", "dishPic == null");
            return;
        }

        // Deferred through the view's message queue rather than run inline, so the width and
        // height read for override come from a point after the view has been attached.
        dishPic.post(() -> {
            if (dishPic == null) {
                Log.e("RecommandDishFragment", "dishPic == null");
                return;
            }
            try {
                // The decoder is chosen by URL suffix: a URL ending in .gif loads as an animated
                // GIF, and anything else loads as a static bitmap. Both resize to the view's
                // current size, center-crop, and fall back to the error drawable if the load
                // fails.
                if (dish.picUrl.endsWith(".gif")) {
                    Glide.with(TvApplication.instance())
                            .asGif()
                            .load(dish.picUrl)
                            .override(dishPic.getWidth(), dishPic.getHeight())
                            .centerCrop()
                            .error(R.drawable.icon_big_load_error)
                            .into(dishPic);
                } else {
                    Glide.with(TvApplication.instance())
                            .asBitmap()
                            .load(dish.picUrl)
                            .override(dishPic.getWidth(), dishPic.getHeight())
                            .centerCrop()
                            .error(R.drawable.icon_big_load_error)
                            .into(dishPic);
                }
            } catch (Exception e) {
                // Only exceptions thrown while building the request land here, for example from a
                // null picUrl. Failures during the load itself show the error drawable instead.
                e.printStackTrace();
                TVNovaLogUtil.e(RecommandDishFragment.class, "图片加载失败", e.getMessage());
            }
        });
        // With no shop URL configured, the QR block is hidden and no code is generated. Otherwise
        // the URL is rendered as a QR bitmap.
        String shopUrl = TVConfigManager.getInstance().getTvConfig().getShopUrl();
        if (TextUtils.isEmpty(shopUrl)) {
            qrcodeLayout.setVisibility(GONE);
        } else {
            qrcodeLayout.setVisibility(VISIBLE);
            Bitmap bitmap = PrintUtils.createQRImage(shopUrl, 400, 400, 0);
            qrCode.setImageBitmap(bitmap);
        }
        // Type 0 selects the first label text; every other value falls back to the second.
        if (dish.type == 0) {
            recommendLabel.setText("大众点评商家招牌菜");
        } else {
            recommendLabel.setText("大众点评网友推荐菜");
        }
        dishName.setText(dish.dishName);
        // The count is wrapped in parentheses with a suffix, so 12 becomes "(12人推荐)".
        recommendCount.setText("(" + dish.getRecommendCount() + "人推荐)");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() == null) {
            return;
        }
        loadDish();
        // Pending callbacks are cleared first, so a repeated attach restarts the five-second
        // countdown instead of queuing a second onComplete.
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        imageDelayDisplayHandler.postDelayed(runnable, interval);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        WindowManager wm = (WindowManager) TvApplication.instance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Ratio of this view's width to the screen width; for example, 960 / 1920 = 0.5.
        float percent = (float) measuredWidth / (float) outMetrics.widthPixels;

        // These calls return the panel's size from the most recent completed layout pass, not from
        // this measure.
        int recommendInfoLayoutWidth = recommendInfoLayout.getWidth();
        int recommendInfoLayoutHeight = recommendInfoLayout.getHeight();

        // Scaling happens around the panel's pivot, which is the center by default. The
        // translations then shift it back by half the lost size, keeping its bottom-left corner in
        // place. With percent 0.5 and a 400x200 panel, X shifts by -100 and Y by +50.
        recommendInfoLayout.setScaleX(percent);
        recommendInfoLayout.setScaleY(percent);
        recommendInfoLayout.setTranslationX(-(1 - percent) * recommendInfoLayoutWidth / 2);
        recommendInfoLayout.setTranslationY(((1 - percent) * recommendInfoLayoutHeight / 2));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the pending timer means a view removed before five seconds never reports
        // onComplete.
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
    }
}
