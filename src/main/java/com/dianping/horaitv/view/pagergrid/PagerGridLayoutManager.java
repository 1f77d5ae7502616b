/*
 * Lays the items out page by page and can turn the pages on a timer. onLayoutChildren scraps every
 * attached view and adds back only the cells of currentPage, each cell an equal share of the
 * padded width and height. The nextPage runnable moves currentPage forward modulo the page count,
 * requests a new layout and posts itself again. The attached flag is set by the window attach and
 * detach callbacks and gates the timer: autoScrollLoopPage only posts while attached, and
 * onAttachedToWindow restarts the timer if it was asked for before.
 */
package com.dianping.horaitv.view.pagergrid;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the items out in pages of rows × columns equal cells, filled row by row, and shows one page
 * at a time (orientation: the way the pages follow each other). autoScrollLoopPage turns the pages every few seconds, back to the first after the last.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Five seconds, in milliseconds.
     */
    public static final long PAGE_INTERVAL = 5 * 1000;

    private final int rows;
    private final int columns;
    private int currentPage = 0;
    private boolean autoScroll = false;
    private boolean attached = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable posts itself again even when there is only one page, so the pages start turning
     * as soon as more items arrive. For example, 7 items in a 2 × 2 grid give 2 pages, and
     * currentPage goes 0, 1, 0, 1.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!attached) {
                return;
            }
            if (getPageCount() > 1) {
                currentPage = (currentPage + 1) % getPageCount();
                requestLayout();
            }
            handler.postDelayed(this, PAGE_INTERVAL);
        }
    };

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        // Clamping to at least 1 keeps getPageCount and the cell sizes from dividing by zero.
        this.rows = Math.max(rows, 1);
        this.columns = Math.max(columns, 1);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Ceiling division: 7 items with 4 per page give (7 + 3) / 4 = 2 pages, and 0 items give 0
     * pages.
     */
    public int getPageCount() {
        int perPage = rows * columns;
        return (getItemCount() + perPage - 1) / perPage;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping first keeps the previous page's views from staying on screen when the page
        // changes.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            currentPage = 0;
            return;
        }
        int perPage = rows * columns;
        // If the item count shrank below the current page, the layout starts again at the first
        // page. For example, page 2 with 4 per page and 6 items gives 8 >= 6, so it falls back to
        // page 0.
        if (currentPage * perPage >= count) {
            currentPage = 0;
        }
        // Integer division drops the remainder: a width of 1000 with 3 columns gives 333-pixel
        // cells, leaving 1 pixel unused.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        int first = currentPage * perPage;
        for (int i = first; i < Math.min(count, first + perPage); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
            // Cells fill row by row: the 6th cell of a page (index 5) with 2 columns sits in
            // column 1, row 2.
            int left = getPaddingLeft() + (i - first) % columns * cellWidth;
            int top = getPaddingTop() + (i - first) / columns * cellHeight;
            layoutDecorated(view, left, top, left + cellWidth, top + cellHeight);
        }
    }

    public void autoScrollLoopPage() {
        autoScroll = true;
        // Removing the runnable first keeps repeated calls from stacking up several timers.
        handler.removeCallbacks(nextPage);
        if (attached) {
            handler.postDelayed(nextPage, PAGE_INTERVAL);
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        attached = true;
        if (autoScroll) {
            autoScrollLoopPage();
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        attached = false;
        // autoScroll stays true, so a later reattach resumes the turning.
        handler.removeCallbacks(nextPage);
    }
}
