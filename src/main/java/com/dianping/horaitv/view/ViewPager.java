package com.dianping.horaitv.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of MediaPlayLoopView.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
