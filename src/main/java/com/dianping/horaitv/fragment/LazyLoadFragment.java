/*
 * Defers fetchData until both the visibility hint and onActivityCreated have fired, in whichever
 * order they arrive; each callback re-checks the same three flags. A ViewPager may call
 * setUserVisibleHint before the view exists, so an offscreen page does nothing until swiped to.
 * onDestroyView resets the flags, so a rebuilt view fetches again.
 */
package com.dianping.horaitv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * 懒加载 Fragment: fetchData runs once the view exists and the page is visible to the user, and
 * again only when forced.
 */
public abstract class LazyLoadFragment extends Fragment {

    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;
    protected boolean isDataInitiated;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewInitiated = false;
        isDataInitiated = false;
    }

    public abstract void fetchData();

    public boolean prepareFetchData(boolean forceUpdate) {
        // Returns true only when fetchData ran; forceUpdate skips only the already-fetched check,
        // not the view and visibility ones.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData();
            isDataInitiated = true;
            return true;
        }
        return false;
    }
}
