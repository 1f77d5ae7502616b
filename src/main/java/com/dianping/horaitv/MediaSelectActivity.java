/*
 * Lets the user pick a content type and reports it to the caller as a "type" extra, 1 for video or
 * 2 for image, in a RESULT_OK Intent before finishing. The two card layouts swap highlight and
 * size through updateUI whenever focus moves between them. A click on a card or on its label goes
 * to video or image. The Unbinder obtained in onCreate is released in onDestroy.
 */
package com.dianping.horaitv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dianping.horaitv.utils.ScreenUtils;

public class MediaSelectActivity extends BaseActivity {


    @BindView(R.id.chooseVideo)
    LinearLayout chooseVideo;
    @BindView(R.id.chooseImg)
    LinearLayout chooseImg;
    @BindView(R.id.chooseVideoTv)
    TextView chooseVideoTv;
    @BindView(R.id.chooseImgTv)
    TextView chooseImgTv;

    /**
     * Kept so that onDestroy can release the bindings. It stays null if onCreate never reached the
     * bind call.
     */
    private Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_mediaselect;
    }

    @Override
    protected void onCreateView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        setTitle("选择内容类型");
        setLeftTv("返回内容列表", v -> finish());
        // Losing focus highlights the other card. Because this runs on any loss of focus, moving
        // from the video card to any other view also switches the highlight to the image card.
        chooseVideo.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                updateUI(0);
            }
            else{
                updateUI(1);
            }
        });
        chooseImg.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                updateUI(1);
            }
            else{
                updateUI(0);
            }
        });
        // The initial state comes from focusing the video card, which runs updateUI(0) through the
        // listener. The setSelected calls set the selected flags directly as well.
        chooseVideo.requestFocus();
        chooseVideo.setSelected(true);
        chooseImg.setSelected(false);
    }

    /**
     * pos 0 highlights the video card and pos 1 the image card. The chosen card gets the green
     * border, the selected icon and a size of 200x230 dp; the other card gets the plain border,
     * the normal icon and 175x200 dp. ScreenUtils converts all these sizes to pixels, and any
     * other pos does nothing.
     */
    public void updateUI(int pos){
        Context context = getActivity();
        switch (pos){
            case 0:
                chooseVideo.setSelected(true);
                chooseImg.setSelected(false);
                chooseVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_green_white_3dp));
                chooseImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_white_transpant_3dp));
                chooseVideoTv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_tv_select,0,0);
                chooseImgTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_img_normal,0,0);
                chooseVideo.getLayoutParams().width = (int) ScreenUtils.convertDpToPixel(200,context);
                chooseVideo.getLayoutParams().height = (int) ScreenUtils.convertDpToPixel(230,context);
                chooseImg.getLayoutParams().width = (int) ScreenUtils.convertDpToPixel(175,context);
                chooseImg.getLayoutParams().height = (int) ScreenUtils.convertDpToPixel(200,context);
                break;
            case 1:
                chooseVideo.setSelected(false);
                chooseImg.setSelected(true);
                chooseVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_white_transpant_3dp));
                chooseImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_green_white_3dp));
                chooseVideoTv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_tv_normal,0,0);
                chooseImgTv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_img_selected,0,0);
                chooseImg.getLayoutParams().width = (int) ScreenUtils.convertDpToPixel(200,context);
                chooseImg.getLayoutParams().height = (int) ScreenUtils.convertDpToPixel(230,context);
                chooseVideo.getLayoutParams().width = (int) ScreenUtils.convertDpToPixel(175,context);
                chooseVideo.getLayoutParams().height = (int) ScreenUtils.convertDpToPixel(200,context);
                break;

        }
    }

    @OnClick({R.id.chooseVideo, R.id.chooseVideoTv})
    public void video(View view) {
        Intent intent = new Intent();
        // 1 means video and 2 means image. MediaOptionActivity treats type 2 as image and any
        // other value as video.
        intent.putExtra("type", 1);
        setResult(RESULT_OK, intent);
        finish();
    }


    @OnClick({R.id.chooseImg, R.id.chooseImgTv})
    public void image(View view) {
        Intent intent = new Intent();
        intent.putExtra("type", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate stopped before bind assigned the Unbinder.
        if(unbinder != null){
            unbinder.unbind();
        }
    }
}
