/*
 * Shows one review next to the shop's QR code for a fixed time, with the same lifecycle as the
 * dish view. The constructor inflates the layout and caches child views. Attaching fills them and
 * starts a five-second main-thread timer whose runnable calls onComplete on the supplied listener,
 * and detaching cancels the timer. Filling the views masks the reviewer's nickname and lists any
 * review pictures in a three-column grid.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.ReViewAdapter;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.fragment.loopdish.RecommandDPFragment;
import com.dianping.horaitv.impl.OnMediaStateListener;
import com.dianping.horaitv.model.Review;
import com.dianping.horaitv.model.ReviewPic;
import com.dianping.horaitv.utils.PrintUtils;
import com.dianping.horaitv.utils.TVNovaLogUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 推荐点评
 */
public class RecommendDpView extends FrameLayout {

    ImageView qrCode;
    ImageView userHeader;
    TextView userName;
    TextView reviewTime;
    ImageView reviewLevel;
    RecyclerView reviewPic;
    TextView reviewContent;
    TextView userLevel;
    /**
     * Recreated on every load, so each attach starts from a fresh adapter.
     */
    private ReViewAdapter adapter;
    private Review review;
    public static final int interval = 5000;
    private Handler imageDelayDisplayHandler = new Handler(Looper.getMainLooper());
    private Runnable runnable = () -> {
        if (this.onMediaStateListener != null) {
            this.onMediaStateListener.onComplete();
        }
    };
    private OnMediaStateListener onMediaStateListener;


    public RecommendDpView(@NonNull Context context, Review review, OnMediaStateListener onMediaStateListener) {
        super(context);
        this.review = review;
        this.onMediaStateListener = onMediaStateListener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_recommand_review, this);
        qrCode = findViewById(R.id.qrcode);
        userHeader = findViewById(R.id.userHeader);
        userName = findViewById(R.id.userName);
        reviewTime = findViewById(R.id.reviewTime);
        reviewLevel = findViewById(R.id.reviewLevel);
        reviewContent = findViewById(R.id.reviewContent);
        reviewPic = findViewById(R.id.reviewPic);
        userLevel = findViewById(R.id.userLevel);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadDp();
        // Pending callbacks are removed before posting, so re-attaching restarts the countdown
        // rather than firing onComplete twice.
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        imageDelayDisplayHandler.postDelayed(runnable, interval);
    }


    private void loadDp() {
        if (getContext() == null) {
            return;
        }
        if (review == null) {
            return;
        }
        // Everything below runs inside one try block. An exception stops the remaining fields from
        // being filled; it is logged, and the view keeps whatever had already been set.
        try {
            String shopUrl = TVConfigManager.getInstance().getTvConfig().getShopUrl();
            Bitmap bitmap = PrintUtils.createQRImage(shopUrl, 400, 400, 0);
            qrCode.setImageBitmap(bitmap);
            // Levels above zero show as "Lv" plus the number, so 3 shows "Lv3". Zero or a negative
            // level hides the label.
            if (review.userLevel > 0) {
                userLevel.setVisibility(VISIBLE);
                userLevel.setText("Lv" + review.userLevel);
            } else {
                userLevel.setVisibility(GONE);
            }
            String userNickName = review.userNickName;
            // Keeps the first character and replaces each remaining one with X, preserving the
            // length: "Anna" becomes "AXXX", and a one-character name is shown unchanged. A null
            // or empty name is replaced by a fixed placeholder.
            if (!TextUtils.isEmpty(userNickName)) {
                StringBuilder nickName = new StringBuilder();
                nickName.append(userNickName.charAt(0));
                for (int i = 0; i < userNickName.length(); i++) {
                    if (i != 0) {
                        nickName.append("X");
                    }
                }
                userNickName = nickName.toString();
            } else {
                userNickName = "点评网友";
            }
            userName.setText(userNickName);

            reviewTime.setText(review.addTime);
            reviewContent.setText(review.reviewTitle);
            reviewLevel.setVisibility(VISIBLE);

            // Uses three columns. The adapter receives a list view of the picture array only when
            // the array has at least one entry; otherwise it is attached with nothing set.
            reviewPic.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter = new ReViewAdapter();
            if (review.reviewPicList != null && review.reviewPicList.length > 0) {
                List<ReviewPic> reviewList = Arrays.asList(review.reviewPicList);
                adapter.setReviewPics(reviewList);
            }
            reviewPic.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            TVNovaLogUtil.e(RecommandDPFragment.class, "点评加载失败", e.getMessage());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the pending timer keeps a removed view from reporting completion.
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
    }
}
