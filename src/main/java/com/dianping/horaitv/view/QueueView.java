/*
 * Shows up to five queue entries in fixed table slots separated by dividers, next to a
 * call-numbers view. init chooses a landscape or portrait layout and orientation from
 * BaseCommonUtils.isLandScape and binds the views through ButterKnife. updateCurrentNumberList
 * hides every slot and divider, then reveals one slot per entry. Bindings are renewed on attach
 * and cleared on detach, so the update methods need the view attached.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueItemInfo;

import java.util.List;

public class QueueView extends LinearLayout {
    @BindViews({R.id.table_queue_info_view_1, R.id.table_queue_info_view_2, R.id.table_queue_info_view_3, R.id.table_queue_info_view_4, R.id.table_queue_info_view_5}) List<TableQueueInfoView> tableQueueInfoViewList;
    @BindViews({R.id.view_divider_1, R.id.view_divider_2, R.id.view_divider_3, R.id.view_divider_4}) List<View> dividerList;
    @BindView(R.id.view_call_numbers) CallNumbersView viewCallNumbers;
    @BindView(R.id.layout_current_number) ViewGroup layoutCurrentNumber;

    private Unbinder unbinder;

    public QueueView(Context context) {
        super(context);
        init(context);
    }

    public QueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QueueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(BaseCommonUtils.isLandScape() ? R.layout.view_queue : R.layout.view_queue_portrait, this, true);
        setOrientation(BaseCommonUtils.isLandScape() ? HORIZONTAL : VERTICAL);
        unbinder = ButterKnife.bind(this);
    }

    public void updateCurrentCallNumberList(List<CallingInfo> infos) {
        viewCallNumbers.updateCurrentCallNumberList(infos);
    }

    public void updateCurrentNumberList(List<QueueItemInfo> infoList) {
        // A null or empty list leaves the slots as they were.
        if (infoList == null || infoList.isEmpty()) {
            return;
        }

        // Hiding everything first stops a shorter list from leaving stale rows from a longer one.
        for (TableQueueInfoView tableQueueInfoView : tableQueueInfoViewList) {
            tableQueueInfoView.setVisibility(GONE);
        }

        for (View view : dividerList) {
            view.setVisibility(GONE);
        }

        // Example: 3 entries show slots 0 to 2 and dividers 0 and 1; 7 entries show all 5 slots
        // and 4 dividers. Each slot still receives the full size 7.
        int count = Math.min(infoList.size(), tableQueueInfoViewList.size());
        for (int i = 0; i < count; i++) {
            TableQueueInfoView tableQueueInfoView = tableQueueInfoViewList.get(i);
            tableQueueInfoView.setVisibility(VISIBLE);
            tableQueueInfoView.setTableQueueInfo(infoList.get(i), infoList.size());

            // Divider i sits between slot i and slot i+1, so the last visible slot gets none; this
            // is why four dividers cover five slots.
            if (i != count - 1) {
                dividerList.get(i).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbinder.unbind();
    }
}
