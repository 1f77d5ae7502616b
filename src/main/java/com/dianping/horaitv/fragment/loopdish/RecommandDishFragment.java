/*
 * Shows one dish-type loop item: the dish picture, a QR code for the shop link, a label chosen by
 * the dish's own type, its name and its recommendation count. The item is read from the "dploop"
 * argument in onCreate, and the views are bound in onCreateView. loadDish fills them both from
 * fetchData and on each onResume, so it runs repeatedly and must stop early when the views are
 * gone.
 */
package com.dianping.horaitv.fragment.loopdish;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dianping.horaitv.R;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.Dish;
import com.dianping.horaitv.utils.PrintUtils;
import com.dianping.horaitv.utils.TVNovaLogUtil;

public class RecommandDishFragment extends BaseRecommandFragment {

    @BindView(R.id.dishPic)
    ImageView dishPic;
    @BindView(R.id.qrcode)
    ImageView qrcode;
    @BindView(R.id.recommondLabel)
    TextView recommondLabel;
    @BindView(R.id.dishName)
    TextView dishName;
    @BindView(R.id.recommondCount)
    TextView recommondCount;
    Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast requires the "dploop" argument to be a DPLoopItem. With no arguments, the
            // inherited dpLoopItem is left as it is.
            dpLoopItem = (DPLoopItem) getArguments().getSerializable("dploop");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommand_dish, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void fetchData() {
        loadDish();
    }

    private void loadDish() {
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
            return;
        }
        if (dpLoopItem == null) {
            Log.e("RecommandDishFragment", "dpLoopItem ==null");
            return;
        }
        // dishPic is null after onDestroyView unbinds the views, so this check stops loading into
        // a released layout.
        if (dishPic == null) {
            Log.e("RecommandDishFragment", "dishPic == null");
            return;
        }
        if (dpLoopItem.type == DPLoopItem.TYPE_DISH) {
            Dish dish = dpLoopItem.dish;
            // Posting defers the image load to a later message on the main thread, so the sizes
            // read for override come from the laid-out view. dishPic is checked again because the
            // views may have been unbound before the runnable runs.
            dishPic.post(() -> {
                if (dishPic == null) {
                    Log.e("RecommandDishFragment", "dishPic == null");
                    return;
                }
                try {
                    // The suffix test is case-sensitive, so a URL ending in ".GIF" takes the
                    // still-bitmap path. A failed load shows the error drawable.
                    if (dish.picUrl.endsWith(".gif")) {
                        Glide.with(TvApplication.instance()).asGif()
                                .load(dish.picUrl).override(dishPic.getWidth(), dishPic.getHeight())
                                .centerCrop()
                                .error(R.drawable.icon_big_load_error)
                                .into((dishPic));
                    } else {
                        Glide.with(TvApplication.instance()).asBitmap()
                                .load(dish.picUrl).override(dishPic.getWidth(), dishPic.getHeight())
                                .centerCrop()
                                .error(R.drawable.icon_big_load_error)
                                .into((dishPic));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TVNovaLogUtil.e(RecommandDishFragment.class, "图片加载失败", e.getMessage());
                }
            });

            qrcode.setImageBitmap(PrintUtils.createQRImage(dpLoopItem.shopUrl, 400, 400, 0));
            // Type 0 gets the shop-signature label and any other value the user-recommended label.
            // For example, 5 recommendations show as "(5人推荐)".
            if (dish.type == 0) {
                recommondLabel.setText("大众点评商家招牌菜");
            } else {
                recommondLabel.setText("大众点评网友推荐菜");
            }
            dishName.setText(dish.dishName);
            recommondCount.setText("(" + dish.getRecommendCount() + "人推荐)");
        } else {
            Log.e("RecommandDishFragment", " type:" + dpLoopItem.type);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
