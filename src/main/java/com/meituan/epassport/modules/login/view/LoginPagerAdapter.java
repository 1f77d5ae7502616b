/*
 * Supplies the account and mobile login pages to a ViewPager according to the theme's login type:
 * one page for ACCOUNT or MOBILE, two for ACCOUNT_MOBILE or MOBILE_ACCOUNT. getCount and getItem
 * both read the type on every call, so the type must not change while a pager uses the adapter.
 * The adapter records the fragments the pager currently holds, the current primary fragment, and
 * the latest account and mobile fragments, so a listener set later also reaches pages that already
 * exist. Button text and listener are copied into a page when getItem creates it.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.view.ViewGroup;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so it is shared by every instance; each constructor call for a two-page type
     * overwrites it, and the single-page types leave the earlier value in place.
     */
    private static String[] tabTitleArr;

    /**
     * Holds fragments from instantiateItem until destroyItem removes them.
     */
    private ArrayList<Fragment> mFragments;

    private AccountLoginFragment mAccountLoginFragment;
    private MobileLoginFragment mMobileLoginFragment;

    private Context mContext;
    private String mLoginBtnTxt;

    private EPassportSDK.LoginBtnClickListener mLoginBtnClickListener;
    /**
     * Null until the pager first calls setPrimaryItem; after that it holds the page currently
     * shown.
     */
    private Fragment mPrimaryFragment;

    public LoginPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The capacity comes from getCount, which reads the theme type: 2, 1 or 0.
        mFragments = new ArrayList<>(getCount());
        this.mContext = context;
        EPassportTheme.LoginType type = BizThemeManager.THEME.getLoginType();
        if (type == EPassportTheme.LoginType.ACCOUNT_MOBILE) {
            tabTitleArr = new String[]{"账号密码登录", "手机验证登录"};
        } else if (type == EPassportTheme.LoginType.MOBILE_ACCOUNT) {
            tabTitleArr = new String[]{"手机验证登录", "账号密码登录"};
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns a fragment the manager already holds if one exists and calls getItem only
        // otherwise; either way the fragment is recorded in the list.
        Object item = super.instantiateItem(container, position);
        mFragments.add((Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // remove(Object) drops the first matching entry, so the list keeps only fragments the
        // pager still holds.
        mFragments.remove(object);
        // FragmentPagerAdapter detaches the fragment rather than removing it from the manager.
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mPrimaryFragment = (Fragment) object;
    }

    public Fragment getPrimaryFragment() {
        return mPrimaryFragment;
    }

    public List<Fragment> getFragments() {
        // A read-only view backed by mFragments, so it reflects later additions and removals.
        return Collections.unmodifiableList(mFragments);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // The type picks the page kind by position; for example, under MOBILE_ACCOUNT position 0
        // gives the mobile page and position 1 the account page. Unknown types return null,
        // matching a count of 0.
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT:
                mAccountLoginFragment = AccountLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener);
                fragment = mAccountLoginFragment;
                break;
            case MOBILE:
                mMobileLoginFragment = MobileLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener);
                fragment = mMobileLoginFragment;
                break;
            case ACCOUNT_MOBILE:
                // Position 0 is the account page; any other position gives the mobile page.
                if (position == 0) {
                    mAccountLoginFragment = AccountLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener);
                    fragment = mAccountLoginFragment;
                } else {
                    mMobileLoginFragment = MobileLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener);
                    fragment = mMobileLoginFragment;
                }
                break;
            case MOBILE_ACCOUNT:
                if (position == 0) {
                    mMobileLoginFragment = MobileLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener);
                    fragment = mMobileLoginFragment;
                } else {
                    mAccountLoginFragment = AccountLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener);
                    fragment = mAccountLoginFragment;
                }
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Unknown types fall through to 0 pages.
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                count = 2;
                break;
            case ACCOUNT:
            case MOBILE:
                count = 1;
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for the two-page types, which are also the only types for which the
        // tabs are shown.
        return new SpannableString(tabTitleArr[position]);
    }

    public void setLoginBtnTxt(String loginBtnTxt) {
        mLoginBtnTxt = loginBtnTxt;
    }

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        // A null listener is ignored and the previous one stays; otherwise the listener is stored
        // for future pages and pushed to any account or mobile page that already exists.
        if (loginBtnClickListener != null) {
            mLoginBtnClickListener = loginBtnClickListener;
            if (mAccountLoginFragment != null) {
                mAccountLoginFragment.setLoginBtnClickListener(loginBtnClickListener);
            }
            if (mMobileLoginFragment != null) {
                mMobileLoginFragment.setLoginBtnClickListener(loginBtnClickListener);
            }
        }

    }
}
