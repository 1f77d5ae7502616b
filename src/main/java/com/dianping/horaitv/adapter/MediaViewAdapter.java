/*
 * Pages through a fixed list of prepared views in a ViewPager. Each page is the view itself: it is
 * added to the container when instantiated and removed when destroyed, and identity comparison
 * links pages to their keys.
 */
package com.dianping.horaitv.adapter;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horaitv.utils.DebugLogUtilsKt;
import com.dianping.horaitv.utils.OnlineCrashFixUtil;

import java.util.List;

public class MediaViewAdapter extends PagerAdapter {

    private List<View> listView;

    public MediaViewAdapter(List<View> listView) {
        this.listView = listView;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.d("MediaViewAdapter", "position:" + position);

        container.addView(listView.get(position));
        return listView.get(position);
    }

    @Override
    public int getCount() {
        return listView != null ? listView.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // On devices flagged by OnlineCrashFixUtil, the saved pager state is dropped instead of
        // restored.
        if (OnlineCrashFixUtil.INSTANCE.isNeedFixXiaoMiTVRestoreOnlineCrash()) {
            DebugLogUtilsKt.debugLog(getClass(),
                    "tag_fix_save_state_online_crash",
                    "修复小米TV restoreState sparseArray 崩溃");

            return;
        }

        super.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page count as changed on notifyDataSetChanged, so all pages
        // are removed and instantiated again.
        return POSITION_NONE;
    }

}
