/*
 * Shows a shop recommendation slide: a column of bold white labels taken from the inherited
 * dpLoopItem and a bitmap built by PrintUtils.createQRImage from the item's shopUrl. ButterKnife
 * binds the views in onCreateView and unbinds them in onDestroyView. Both fetchData and onResume
 * rebuild the content through showLabel, which starts from an empty label column each time.
 */
package com.dianping.horaitv.fragment.loopdish;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dianping.horaitv.R;
import com.dianping.horaitv.utils.PrintUtils;
import com.dianping.horaitv.utils.ScreenUtils;

public class ShopQRCodeFragment extends BaseRecommandFragment {
    @BindView(R.id.qrCode)
    ImageView qrCode;

    @BindView(R.id.labelLayout)
    LinearLayout labelLayout;

    @BindView(R.id.title)
    TextView title;

    /**
     * Handle returned by ButterKnife.bind; onDestroyView unbinds it so the bound view fields are
     * released with the fragment's view.
     */
    Unbinder unbinder;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommand_shop, container, false);

        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void fetchData() {
        showLabel();
    }

    /**
     * Returns early when the fragment is detached, its activity is finishing, or no item has been
     * assigned yet, so calling it too early does nothing.
     */
    private void showLabel(){
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
            return;
        }
        if (dpLoopItem == null){
            return;
        }
        // Clears the old labels first; without this each fetchData or onResume call would append
        // another full set.
        labelLayout.removeAllViews();
        for (String label : dpLoopItem.shopRecommandLables){
            TextView textView = new TextView(getContext());
            textView.setText(label);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The size is set in pixels, so the 40f value is first passed through
            // ScreenUtils.convertDpToPixel.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.convertDpToPixel(40f, getActivity()));
            // Each label wraps its text and is centred within labelLayout. A bottom margin from
            // the converted 20f value separates it from the next label.
            labelLayout.addView(textView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = (int) ScreenUtils.convertDpToPixel(20f, getActivity());
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);
        }
        String url = dpLoopItem.shopUrl;
        // A null or empty URL leaves the QR view showing whatever it had. Otherwise the bitmap is
        // square, with both sides taken from the same 191f conversion.
        if (!TextUtils.isEmpty(url)){
            qrCode.setImageBitmap(
                    PrintUtils.createQRImage(url,
                            (int) ScreenUtils.convertDpToPixel(191f,getActivity()),
                            (int) ScreenUtils.convertDpToPixel(191f,getActivity()),
                            0));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showLabel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
