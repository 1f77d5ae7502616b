/*
 * Pages a ViewPager through a list of fragments that the caller supplies and may replace at any
 * time. The adapter keeps the given list itself, not a copy, so later changes to that list reach
 * the pager only after the next notifyDataSetChanged.
 */
package com.dianping.horaitv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the media loop, one fragment each.
 */
public class LoopFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> fragmentList = new ArrayList<>();

    public LoopFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentList(List<? extends Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
