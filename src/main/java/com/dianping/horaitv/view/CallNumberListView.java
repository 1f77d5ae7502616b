/*
 * Lists the numbers currently being called in a RecyclerView, or shows a hint text when there are
 * none. The view owns callNumberList and hands that same list to CallNumberAdapter once, at
 * construction. Updates therefore replace its contents in place and notify the adapter instead of
 * building a new one. The queue theme chooses between a paged grid and a vertical list.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.CallNumberAdapter;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.view.pagergrid.PagerGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CallNumberListView extends LinearLayout {
    //展示当前叫号列表列表
    private RecyclerView callListView;
    //没有当前叫号时的提示文本
    private TextView viewNoCallNumber;

    /**
     * Shared with the adapter. Mutate it in place and never reassign it, or the adapter keeps
     * showing the old list.
     */
    private List<CallingInfo> callNumberList = new ArrayList<>();
    private CallNumberAdapter callNumberAdapter;
    private QueueTheme queueTheme;


    public CallNumberListView(Context context, QueueTheme queueTheme) {
        super(context);
        this.queueTheme=queueTheme;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_number_list_layout, this, true);
        callListView = (RecyclerView) findViewById(R.id.call_list_View);
        viewNoCallNumber = (TextView) findViewById(R.id.view_no_call_number);
        callNumberAdapter = new CallNumberAdapter(callNumberList,queueTheme);
        callListView.setAdapter(callNumberAdapter);
        // The TYPE_PORTRAIT_2 theme uses PagerGridLayoutManager(3, 4, 1); a null theme or any
        // other type gets a vertical list.
        if(queueTheme!=null && queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2){
            callListView.setLayoutManager(new PagerGridLayoutManager(3,4,1));
        }else {
            callListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

    }

    public void updateCurrentCallNumberList(List<CallingInfo> callingInfoList) {
        // On null or empty input the old items stay in the adapter but are hidden, and they
        // reappear only when a non-empty list arrives.
        if (callingInfoList == null || callingInfoList.size() == 0) {
            //队列为空，显示文本提示
            viewNoCallNumber.setVisibility(VISIBLE);
            callListView.setVisibility(GONE);
        } else {
            viewNoCallNumber.setVisibility(GONE);
            callListView.setVisibility(VISIBLE);
            // Clear then addAll keeps the list object the adapter holds; notifyDataSetChanged then
            // redraws every item.
            callNumberList.clear();
            callNumberList.addAll(callingInfoList);
            callNumberAdapter.notifyDataSetChanged();
        }
    }

    public void updateFontSize() {
        if (callNumberAdapter != null) {
            callNumberAdapter.updateFontSize();
        }
    }
}
