/*
 * Serves a ViewPager from a caller-supplied list of ready-made views, where each page object is
 * the view itself. The constructor picks the tab titles from the theme's login type. getPageTitle
 * indexes the title array by position, so the list has to match the array in length and order.
 */
package com.meituan.epassport.modules.login.view;

import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

import java.util.List;

/**
 * Adapter to provide login views for ViewPager
 */
public class CustomLoginPagerAdapter extends PagerAdapter {

    private List<View> mContentViews;

    /**
     * Stays null when the login type matches none of the four branches.
     */
    private String[] tabTitleArr;

    public CustomLoginPagerAdapter(List<View> contentViews) {
        this.mContentViews = contentViews;
        EPassportTheme.LoginType type = BizThemeManager.THEME.getLoginType();
        if (type == EPassportTheme.LoginType.ACCOUNT_MOBILE) {
            tabTitleArr = new String[]{"账号密码登录", "手机验证登录"};
        } else if (type == EPassportTheme.LoginType.MOBILE_ACCOUNT) {
            tabTitleArr = new String[]{"手机验证登录", "账号密码登录"};
        } else if (type == EPassportTheme.LoginType.ACCOUNT) {
            tabTitleArr = new String[]{"手机验证登录"};
        } else if (type == EPassportTheme.LoginType.MOBILE) {
            tabTitleArr = new String[]{"账号密码登录"};
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mContentViews == null ? 0 : mContentViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position in the list, not taken from the object argument, so
        // the list must keep its order while the pager uses it.
        container.removeView(mContentViews.get(position));
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so each view must be detached before the pager adds it
        // here.
        container.addView(mContentViews.get(position));
        return mContentViews.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return new SpannableString(tabTitleArr[position]);
    }
}
