/*
 * Shows the waiting queue as a paged, auto-scrolling list with one column, under a title header.
 * For the two portrait themes it also shows a list of numbers being called. init inflates a layout
 * chosen by theme, adds a QueueListTitleView and, for portrait themes, a CallNumberListView, then
 * initAdapter attaches a PagerGridLayoutManager and a QueuePageAdapter. updateCurrentNumberList
 * refills the list the adapter shares and rebuilds the layout manager when the row count changes.
 * updateFontSize forwards to each part.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.QueuePageAdapter;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.view.pagergrid.PagerGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class QueueListView extends IQueueView {

    private List<QueueItemInfo> queueList = new ArrayList<>();

    private PagerGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private QueuePageAdapter myAdapter;
    private QueueTheme queueTheme;

    /**
     * Rows per page; starts at 5 and drops to the item count when fewer items arrive.
     */
    private int mRows = 5;
    private int mColumns = 1; // 只处理列数为1的情况

    private CallNumberListView callNumberListView;
    private QueueListTitleView queueListTitleView;

    public QueueListView(Context context) {
        super(context);
        init(context);
    }

    public QueueListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QueueListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QueueListView(Context context, QueueTheme queueTheme) {
        super(context);
        this.queueTheme = queueTheme;
        init(context);
    }

    @Override
    public void init(Context context) {
        // Only TYPE_PORTRAIT_2 gets the portrait item layout; every other theme, and a null theme,
        // uses the default one.
        if (queueTheme != null && queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2) {
            LayoutInflater.from(context).inflate(R.layout.queue_item_view_portrait_layout, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.queue_item_view_layout, this, true);
        }

        queueListTitleView = new QueueListTitleView(getContext(), queueTheme);
        FrameLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.addView(queueListTitleView);

        FrameLayout callNumbersLayout = findViewById(R.id.call_numbers_layout);
        // The call-number area exists only for the two portrait types; removeAllViews ensures just
        // one CallNumberListView is inside.
        if (queueTheme != null && (queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_1 || queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2)) {
            callNumbersLayout.setVisibility(VISIBLE);
            callNumbersLayout.removeAllViews();
            callNumberListView = new CallNumberListView(context, queueTheme);
            callNumbersLayout.addView(callNumberListView);
        } else {
            callNumbersLayout.setVisibility(GONE);
        }

        initAdapter();
    }

    private void initAdapter() {
        mRecyclerView = findViewById(R.id.recycler_view);
        //设置布局管理器
        mLayoutManager = new PagerGridLayoutManager(mRows, mColumns, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives this same queueList instance, which is why updates refill it in
        // place instead of replacing the field.
        myAdapter = new QueuePageAdapter(queueList, queueTheme);

        mRecyclerView.setAdapter(myAdapter);
        // Starts the looping page auto-scroll for the first layout manager.
        mLayoutManager.autoScrollLoopPage();
    }

    @Override
    public void updateFontSize(){
        if (myAdapter != null){
            myAdapter.updateFontSize();
        }

        if (callNumberListView != null){
            callNumberListView.updateFontSize();
        }

        if (queueListTitleView != null) {
            queueListTitleView.updateFontSize();
        }
    }

    @Override
    public void updateCurrentCallNumberList(List<CallingInfo> callingInfoList) {
        // This repeats the condition under which init created callNumberListView; for other themes
        // the call is ignored, because the field would be null.
        if (queueTheme != null && (queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_1 || queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2)) {
            callNumberListView.updateCurrentCallNumberList(callingInfoList);
        }
    }

    @Override
    public void updateCurrentNumberList(List<QueueItemInfo> queueInfoList) {
        // A null or empty list leaves the previous entries on screen.
        if (queueInfoList == null || queueInfoList.isEmpty()) {
            return;
        }

        int rows;   // 谨记我们只考虑一列

        // Example: 3 items give rows 3 on one page; 12 items give rows 5, spread over 3 pages.
        if (queueInfoList.size() >= 5) {
            rows = 5;
        } else {
            rows = queueInfoList.size();
        }

        // The row count is fixed when a PagerGridLayoutManager is constructed, so a change
        // requires a new manager, which must restart auto-scroll itself.
        if (rows != mRows) {
            mRows = rows;

            mLayoutManager = new PagerGridLayoutManager(mRows, mColumns, 1);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mLayoutManager.autoScrollLoopPage();
        }

        // clear and addAll keep the list reference the adapter holds, and notifyDataSetChanged
        // then redraws from it.
        queueList.clear();
        queueList.addAll(queueInfoList);
        myAdapter.notifyDataSetChanged();
    }
}
