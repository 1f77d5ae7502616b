/*
 * Renders up to five queue rows with dividers, in a layout chosen by orientation and without
 * custom colors. init inflates the landscape or portrait layout and caches the rows and four
 * dividers in order. In landscape, updateCurrentNumberList hides the whole view when every queue
 * number is the placeholder "--"; otherwise it shows one row per entry, with dividers between
 * visible rows. updateFontSize refreshes every cached row.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.QueueItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SmallQueueView extends FrameLayout {

    List<SmallTableQueueInfoView> tableQueueInfoViewList = new ArrayList<>();
    List<View> dividerList = new ArrayList<>();

    public SmallQueueView(Context context) {
        super(context);
        init(context);
    }

    public SmallQueueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SmallQueueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Both layouts need the five row ids and four divider ids looked up below, since
        // findViewById returns null for an id a layout lacks.
        int layoutRes = BaseCommonUtils.isLandScape() ? R.layout.small_queue_layout : R.layout.small_queue_portrait_layout;

        LayoutInflater.from(context).inflate(layoutRes, this, true);

        int[] smallTableTextViewIdArray = {R.id.smallTableInfoView1, R.id.smallTableInfoView2, R.id.smallTableInfoView3, R.id.smallTableInfoView4, R.id.smallTableInfoView5};

        for (int tableTextViewId : smallTableTextViewIdArray) {
            SmallTableQueueInfoView infoView = findViewById(tableTextViewId);
            tableQueueInfoViewList.add(infoView);
        }

        int[] dividerIdArray = {R.id.view_divider_1, R.id.view_divider_2, R.id.view_divider_3, R.id.view_divider_4};
        for (int dividerId : dividerIdArray) {
            View view = findViewById(dividerId);
            dividerList.add(view);
        }

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void updateCurrentNumberList(List<QueueItemInfo> newQueueInfoList) {
        if (newQueueInfoList == null || newQueueInfoList.isEmpty()) {
            return;
        }

        // Stays true only if every entry's queueNum equals "--". The first other value, including
        // null, ends the scan.
        boolean isAllNull = true;

        for (QueueItemInfo item : newQueueInfoList) {
            if (!TextUtils.equals(item.queueNum, "--")) {
                isAllNull = false;
                break;
            }
        }

        // In landscape, an all-placeholder list such as ["--", "--"] hides the whole view. In
        // portrait the rows are still shown with their placeholders.
        if (isAllNull && BaseCommonUtils.isLandScape()) {
            setVisibility(GONE);
            return;
        }

        // Made visible again because an earlier update may have hidden the view.
        setVisibility(VISIBLE);

        //隐藏掉所有的view
        for (SmallTableQueueInfoView view : tableQueueInfoViewList) {
            view.setVisibility(View.GONE);
        }
        for (View view : dividerList) {
            view.setVisibility(View.GONE);
        }
        //正常显示
        int count = Math.min(newQueueInfoList.size(), tableQueueInfoViewList.size());
        for (int i = 0; i < count; i++) {
            SmallTableQueueInfoView tempView = tableQueueInfoViewList.get(i);
            tempView.setVisibility(View.VISIBLE);
            // Like the side view, each row receives the full list size rather than the visible
            // count.
            tempView.setTableQueueInfo(newQueueInfoList.get(i),newQueueInfoList.size());
            if (i != count - 1) {
                View view = dividerList.get(i);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateFontSize() {
        for (SmallTableQueueInfoView view : tableQueueInfoViewList) {
            view.updateView();
        }
    }
}
