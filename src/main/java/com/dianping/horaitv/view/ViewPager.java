package com.dianping.horaitv.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pager of MediaPlayLoopView. It holds only the page on show: a page is attached while it is
 * shown and detached when another is set, because the page views start their timers and videos
 * on attach.
 */
public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private int currentItem;
    private int shownPosition;
    private Object shown;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            show(currentItem);
        }
    };

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            if (shown != null) {
                this.adapter.destroyItem(this, shownPosition, shown);
                shown = null;
            }
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        show(0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        show(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        show(item);
    }

    private void show(int item) {
        currentItem = item;
        if (shown != null) {
            adapter.destroyItem(this, shownPosition, shown);
            shown = null;
        }
        if (item >= 0 && item < adapter.getCount()) {
            shownPosition = item;
            shown = adapter.instantiateItem(this, item);
        }
    }
}
