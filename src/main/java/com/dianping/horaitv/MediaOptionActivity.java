/*
 * Shows the action menu for one media item: it reads the item and its type from the launching
 * Intent, relabels the buttons for image (type 2) or video, and hands the chosen action back to
 * the caller. Focus listeners on the three buttons go through updateBtnUI, so exactly one button
 * carries the selected state and the green background. Each click handler packs an "opt" code and
 * the same MediaInfo into a RESULT_OK Intent and closes the screen. ButterKnife.bind has to run
 * before any view field is touched, because the fields stay null until then.
 */
package com.dianping.horaitv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dianping.horaitv.model.MediaInfo;

public class MediaOptionActivity extends BaseActivity {


    @BindView(R.id.player)
    TextView player;
    @BindView(R.id.stopPlay)
    LinearLayout stopPlay;
    @BindView(R.id.delete)
    TextView delete;
    @BindView(R.id.stopPlayTv)
    TextView stopPlayTv;
    @BindView(R.id.stopPlayTipTv)
    TextView stopPlayTipTv;

    /**
     * Item received under the "media" extra and sent back in every result, so the caller knows
     * which item the chosen action applies to.
     */
    private MediaInfo mediaInfo;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_video_option;
    }

    @Override
    protected void onCreateView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setTitle("内容设置");
        setLeftTv("返回内容列表", v -> finish());
        mediaInfo = (MediaInfo)getIntent().getSerializableExtra("media");
        // A missing extra defaults to 0 and falls into the video branch. Only 2 selects the image
        // wording, which is the value MediaSelectActivity returns for its image choice.
        type = getIntent().getIntExtra("type", 0);
        if(type == 2){
            player.setText("展示");
            stopPlayTv.setText("停止展示");
            stopPlayTipTv.setText("首页不展示图片");
        }
        else{
            player.setText("播放");
            stopPlayTv.setText("停止播放");
            stopPlayTipTv.setText("首页不展示视频");
        }

        player.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                updateBtnUI(0);
            }
        });
        stopPlay.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                updateBtnUI(1);
            }
        });
        delete.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                updateBtnUI(2);
            }
        });
        // The listeners are registered first, so if requestFocus gains focus the listener runs
        // updateBtnUI(0) and gives the play button its green background at start.
        player.setSelected(true);
        player.requestFocus();
    }


    @OnClick(R.id.player)
    public void play(View view) {
        Intent intent = new Intent();
        // Code 4 means play or show. The stop and delete handlers use 5 and 6, and all three send
        // the same media extra.
        intent.putExtra("opt", 4);
        intent.putExtra("media", mediaInfo);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Bound to both the container and its inner text, so a click on either one sends opt 5.
     */
    @OnClick({R.id.stopPlay, R.id.stopPlayTv})
    public void stop(View view) {
        Intent intent = new Intent();
        intent.putExtra("opt", 5);
        intent.putExtra("media", mediaInfo);
        setResult(RESULT_OK, intent);
        finish();
    }


    @OnClick(R.id.delete)
    public void delete(View view) {
        Intent intent = new Intent();
        intent.putExtra("opt", 6);
        intent.putExtra("media", mediaInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * pos 0, 1 and 2 stand for play, stop and delete, matching the focus listeners above. Any
     * other value leaves the views unchanged.
     */
    private void updateBtnUI(int pos){
        switch (pos){
            case 0:
                player.setSelected(true);
                stopPlay.setSelected(false);
                delete.setSelected(false);
                player.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_tvgreen_3dp));
                stopPlay.setBackgroundDrawable(null);
                delete.setBackgroundDrawable(null);
                break;
            case 1:
                player.setSelected(false);
                stopPlay.setSelected(true);
                delete.setSelected(false);
                player.setBackgroundDrawable(null);
                stopPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_tvgreen_3dp));
                delete.setBackgroundDrawable(null);
                break;
            case 2:
                player.setSelected(false);
                stopPlay.setSelected(false);
                delete.setSelected(true);
                player.setBackgroundDrawable(null);
                stopPlay.setBackgroundDrawable(null);
                delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_tvgreen_3dp));
                break;
        }
    }
}
