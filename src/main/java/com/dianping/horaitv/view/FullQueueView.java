/*
 * Full queue board built from a fixed layout: a title row, a CallNumbersView for numbers being
 * called, and five TableQueueInfoView rows with four dividers between them. Colors arrive as hex
 * strings through the four-string constructor. init converts them once and pushes them down to the
 * titles, dividers and children. updateCurrentNumberList shows one row per queue item and a
 * divider between consecutive rows. Called numbers and font updates are forwarded to the children.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FullQueueView extends IQueueView {
    //共计5行，已经写死
    List<TableQueueInfoView> tableQueueInfoViewList = new ArrayList<>();
    //横向的分割线
    List<View> dividerList = new ArrayList<>();

    /**
     * Shows the numbers being called; it also receives the main and queue text colors.
     */
    private CallNumbersView viewCallNumbers;

      /**
       * Raw hex strings as passed in. They must be set before init runs, because init converts
       * them.
       */
      String textColor;
      String queueTextColor;
      String vipTextColor;
      String dividerColor;
    public FullQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Fields are assigned before init because init reads them; the other constructors call init
     * without setting them.
     */
    public FullQueueView(Context context, String customHex, String queueHex, String vipHex, String dividerHex) {
        super(context);
        textColor = customHex;
        queueTextColor = queueHex;
        vipTextColor = vipHex;
        dividerColor = dividerHex;
        init(context);
    }

    public FullQueueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_full_queue_layout, this, true);

        int intColor = CommonUtils.HextoColor(textColor);
        // The vip, divider and queue colors stay 0 when their string is empty or the literal text
        // "null". CallNumbersView and the divider loop below treat 0 as no custom color.
        int intVipColor=0;
        if (!TextUtils.isEmpty(vipTextColor) && !TextUtils.equals(vipTextColor, "null")) {
           intVipColor = CommonUtils.HextoColor(vipTextColor);
        }
        int intDividerColor=0;
        if (!TextUtils.isEmpty(dividerColor) && !TextUtils.equals(dividerColor, "null")) {
            intDividerColor = CommonUtils.HextoColor(dividerColor);
        }
        int intQueueColor=0;
        if (!TextUtils.isEmpty(queueTextColor) && !TextUtils.equals(queueTextColor, "null")) {
            intQueueColor = CommonUtils.HextoColor(queueTextColor);
        }
        TextView titleLeftView = (TextView) findViewById(R.id.titleLeftView);
        titleLeftView.setTextColor(intColor);
        TextView titleRightView1 = (TextView) findViewById(R.id.titleRightView1);
        titleRightView1.setTextColor(intColor);
        TextView titleRightView2 = (TextView) findViewById(R.id.titleRightView2);
        titleRightView2.setTextColor(intColor);
        TextView titleRightView3 = (TextView) findViewById(R.id.titleRightView3);
        titleRightView3.setTextColor(intColor);
        // The two tab divider lines receive the divider color even when it is 0, which makes them
        // fully transparent.
        findViewById(R.id.tabDividerLine).setBackgroundColor(intDividerColor);
        findViewById(R.id.tabDividerLine2).setBackgroundColor(intDividerColor);
        viewCallNumbers = (CallNumbersView) findViewById(R.id.view_call_numbers);
        viewCallNumbers.setTextColor(intColor, intQueueColor);
        // Five fixed row views; index i of the queue list passed to updateCurrentNumberList goes
        // to row i.
        int[] viewIdList = new int[]{R.id.table_queue_info_view_1, R.id.table_queue_info_view_2,
                R.id.table_queue_info_view_3, R.id.table_queue_info_view_4, R.id.table_queue_info_view_5};
        tableQueueInfoViewList = new ArrayList<>();
        for (int viewId : viewIdList) {
            TableQueueInfoView tableQueueInfoView = (TableQueueInfoView) findViewById(viewId);
            tableQueueInfoView.setCustomColor(intColor);
            tableQueueInfoView.setCustomQueueColor(intQueueColor);
            tableQueueInfoView.setCustomVipColor(intVipColor);
            tableQueueInfoViewList.add(tableQueueInfoView);
        }

        // Four dividers, one between each pair of the five rows. With a divider color of 0 they
        // keep the background set in the layout.
        int[] dividerIdList = {R.id.view_divider_1, R.id.view_divider_2, R.id.view_divider_3, R.id.view_divider_4};
        dividerList = new ArrayList<>();
        for (int dividerId : dividerIdList) {
            View view = findViewById(dividerId);
            if (intDividerColor != 0) {
                view.setBackgroundColor(intDividerColor);
            }
            dividerList.add(view);
        }

        setOrientation(HORIZONTAL);
    }

    @Override
    public void updateFontSize() {
        // Each row refreshes itself through updateView; the call number view is left untouched
        // here.
        for (TableQueueInfoView tableQueueInfoView : tableQueueInfoViewList) {
            tableQueueInfoView.updateView();
        }
    }

    @Override
    public void updateCurrentCallNumberList(List<CallingInfo> callingInfoList) {
        viewCallNumbers.updateCurrentCallNumberList(callingInfoList);
    }

    @Override
    public void updateCurrentNumberList(final List<QueueItemInfo> queueItemInfoList) {
        // A null or empty list returns early and leaves the previous rows on screen as they were.
        if (queueItemInfoList == null || queueItemInfoList.isEmpty()) {
            return;
        }
        // All rows and dividers are hidden first, so a list shorter than the previous one leaves
        // no stale rows behind.
        for (TableQueueInfoView tableQueueInfoView : tableQueueInfoViewList) {
            tableQueueInfoView.setVisibility(GONE);
        }
        for (View eachDivider : dividerList) {
            eachDivider.setVisibility(GONE);
        }
        for (int position = 0; position < queueItemInfoList.size(); position++) {
            TableQueueInfoView tableQueueInfoView = tableQueueInfoViewList.get(position);
            tableQueueInfoView.setVisibility(VISIBLE);
            QueueItemInfo queueItemInfo = queueItemInfoList.get(position);
            // Each row also receives the total number of items being shown.
            tableQueueInfoView.setTableQueueInfo(queueItemInfo, queueItemInfoList.size());

            // For 3 items, dividers 0 and 1 become visible and divider 2 stays hidden, so lines
            // appear only between rows.
            if (position != queueItemInfoList.size() - 1) {
                //不是最后一条数据，需要显示分割线
                dividerList.get(position).setVisibility(VISIBLE);
            }
        }
    }
}
