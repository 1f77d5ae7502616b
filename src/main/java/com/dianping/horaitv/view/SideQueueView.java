/*
 * Renders up to five queue rows in a side panel, with dividers between rows and custom colors.
 * Construction inflates the layout, applies the parsed colors to the titles and each row, and
 * caches the rows and the four dividers in order. updateCurrentNumberList then shows as many rows
 * as there are queue entries, with a divider between each adjacent visible pair. updateFontSize
 * asks every cached row to refresh itself.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SideQueueView extends IQueueView {

    /**
     * Both lists are filled in layout order by init; index i of dividerList is the divider that
     * follows row i.
     */
    List<SmallTableQueueInfoView> tableQueueInfoViewList = new ArrayList<>();
    List<View> dividerList = new ArrayList<>();

    /**
     * Raw color strings. Only the three-string constructor sets them, and it does so before init
     * reads them.
     */
    String textColor,queueTextColor,vipTextColor;

    public SideQueueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SideQueueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SideQueueView(Context context, String textColor, String queueTextColor, String vipTextColor){
        super(context);
        this.textColor = textColor;
        this.queueTextColor = queueTextColor;
        this.vipTextColor = vipTextColor;
        init(context);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.small_queue_layout, this, true);


        int normalColor = CommonUtils.HextoColor(textColor);
        // The VIP and queue colors are parsed only when set and not equal to the literal text
        // "null". Otherwise they become 0, which is passed on to the rows as is.
        int vipColor = !TextUtils.isEmpty(this.vipTextColor)&&!TextUtils.equals(this.vipTextColor,"null") ? CommonUtils.HextoColor(this.vipTextColor) : 0;
        int queueColor = !TextUtils.isEmpty(this.queueTextColor)&&!TextUtils.equals(this.queueTextColor,"null")? CommonUtils.HextoColor(this.queueTextColor) : 0;

        TextView titleLeftView = findViewById(R.id.titleLeftView);
        titleLeftView.setTextColor(normalColor);

        TextView titleRightView = findViewById(R.id.titleRightView);
        titleRightView.setTextColor(normalColor);

        int[] smallTableTextViewIdArray = {R.id.smallTableInfoView1, R.id.smallTableInfoView2, R.id.smallTableInfoView3, R.id.smallTableInfoView4, R.id.smallTableInfoView5};

        for (int tableTextViewId : smallTableTextViewIdArray) {
            SmallTableQueueInfoView infoView = findViewById(tableTextViewId);
            infoView.setCustomColor(normalColor);
            infoView.setCustomQueueColor(queueColor);
            infoView.setCustomVipColor(vipColor);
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

    @Override
    public void updateCurrentNumberList(List<QueueItemInfo> newQueueInfoList) {
        // A null or empty list returns early, leaving the rows from the previous update on screen.
        if (newQueueInfoList == null || newQueueInfoList.isEmpty()) {
            return;
        }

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

            // Each row receives the full list size, not the number of visible rows.
            tempView.setTableQueueInfo(newQueueInfoList.get(i),newQueueInfoList.size());

            // No divider follows the last visible row. Because count is at most five, i stays
            // within the four dividers here.
            if (i != count - 1) {
                View view = dividerList.get(i);
                view.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void updateCurrentCallNumberList(List<CallingInfo> callingInfoList) {

    }

    @Override
    public void updateFontSize() {
        for (SmallTableQueueInfoView view : tableQueueInfoViewList) {
            view.updateView();
        }
    }
}
