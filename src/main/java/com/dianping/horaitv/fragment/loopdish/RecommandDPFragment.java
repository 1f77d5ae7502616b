/*
 * Shows one review-type loop item on a card: a QR code for the shop link, the reviewer's level, a
 * masked nickname, the time, the title and a three-column grid of review pictures. The view is
 * bound in onCreateView and unbound in onDestroyView. The same loadDp fills it both when fetchData
 * is called and on every onResume, so it must tolerate running more than once.
 */
package com.dianping.horaitv.fragment.loopdish;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.ReViewAdapter;
import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.Review;
import com.dianping.horaitv.model.ReviewPic;
import com.dianping.horaitv.utils.PrintUtils;
import com.dianping.horaitv.utils.TVNovaLogUtil;

import java.util.Arrays;
import java.util.List;

public class RecommandDPFragment extends BaseRecommandFragment {

    @BindView(R.id.qrcode)
    ImageView qrcode;
    @BindView(R.id.userHeader)
    ImageView userHeader;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.reviewTime)
    TextView reviewTime;
    @BindView(R.id.reviewLevel)
    ImageView reviewLevel;
    @BindView(R.id.reviewContent)
    TextView reviewContent;
    @BindView(R.id.reviewPic)
    RecyclerView reviewPic;
    @BindView(R.id.userLevel)
    TextView userLevel;
    /**
     * Holds the binding made in onCreateView. Unbinding nulls the view fields, so it may run only
     * once per bind.
     */
    Unbinder unbinder;
    private ReViewAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommand_review, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void fetchData() {
        loadDp();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDp();
    }

    @SuppressLint("SetTextI18n")
    private void loadDp() {
        // Bails out when the fragment is detached or its activity is closing. It also stops when
        // the inherited item is missing, is not a review, or has no review.
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
            return;
        }
        if (dpLoopItem == null) {
            return;
        }
        if (dpLoopItem.type != DPLoopItem.TYPE_REVIEW) {
            return;
        }
        Review review = dpLoopItem.userReview;
        if (review == null) {
            return;
        }
        try {
            // Everything from here on sits inside one try, so a failure partway leaves the earlier
            // views filled and is only logged.
            qrcode.setImageBitmap(PrintUtils.createQRImage(dpLoopItem.shopUrl, 400, 400, 0));
            if (review.userLevel > 0) {
                userLevel.setVisibility(View.VISIBLE);
                userLevel.setText("Lv" + review.userLevel);
            } else {
                userLevel.setVisibility(View.GONE);
            }

            // 昵称只显示首字，其余以 X 代替
            String username = review.userNickName;
            // Example: "Alice" becomes "AXXXX". The loop skips index 0, so every later character
            // turns into one X, and an empty or null nickname falls back to a fixed label.
            if (!TextUtils.isEmpty(username)) {
                StringBuilder sb = new StringBuilder();
                sb.append(username.charAt(0));
                for (int i = 0; i < username.length(); i++) {
                    if (i == 0) {
                        continue;
                    }
                    sb.append("X");
                }
                username = sb.toString();
            } else {
                username = "点评网友";
            }

            userName.setText(username);
            reviewTime.setText(review.addTime);
            reviewContent.setText(review.reviewTitle);

            reviewLevel.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are created on each call, replacing those of an
            // earlier call. When the review has no pictures, setReviewPics is never called on the
            // new adapter.
            reviewPic.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter = new ReViewAdapter();
            if (review.reviewPicList != null && review.reviewPicList.length > 0) {
                List<ReviewPic> pics = Arrays.asList(review.reviewPicList);
                adapter.setReviewPics(pics);
            }

            reviewPic.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            TVNovaLogUtil.e(RecommandDPFragment.class, "点评加载失败", e.getMessage());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
