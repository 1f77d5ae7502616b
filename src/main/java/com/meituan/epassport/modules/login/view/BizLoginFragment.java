/*
 * Shows the same login screen as LoginActivity, but as an embeddable fragment. It inflates
 * biz_login_view, applies the theme background and logo, and fills a ViewPager through
 * LoginPagerAdapter, showing tabs only for the two-page login types. setInFragment has to be
 * called before onViewCreated so that the adapter gets the child fragment manager when this
 * fragment sits inside another fragment. setLoginBtnClickListener and setLoginBtnTxt both need the
 * adapter, which onViewCreated creates, and the button text only reaches pages created after it is
 * set.
 */
package com.meituan.epassport.modules.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

/**
 * 登录界面Fragment，tabLayout方案+顶部logo自定义
 * 支持tab切换
 */

public class BizLoginFragment extends Fragment {

    private TabLayout mTabLayout;

    private ViewPager mViewPager;
    private LoginPagerAdapter mPageAdapter;

    private ViewGroup mVGMain;
    private ViewGroup mVGLogo;
    private ImageView mIvAppLogo;

    /**
     * Defaults to false, which selects the plain fragment manager.
     */
    private boolean isInFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_login_view, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background is applied before the children are looked up; it only changes the root
        // view.
        setBackground(view);
        mVGLogo = view.findViewById(R.id.biz_container_logo);
        mVGMain = view.findViewById(R.id.biz_container_main);
        mIvAppLogo =  view.findViewById(R.id.biz_iv_app_logo);
        // Only a positive logo resource id shows the logo container; 0 or a negative value hides
        // it.
        if (BizThemeManager.THEME.getLogoResId() > 0) {
            mVGLogo.setVisibility(View.VISIBLE);
            mIvAppLogo.setBackgroundResource(BizThemeManager.THEME.getLogoResId());
        } else {
            mVGLogo.setVisibility(View.GONE);
        }
        // isInFragment is read once, here, so calling setInFragment after onViewCreated does not
        // change this adapter's manager.
        mPageAdapter = new LoginPagerAdapter(getFragmentManagerType(), getContext());
        mViewPager = view.findViewById(R.id.biz_login_viewpager);
        mViewPager.setAdapter(mPageAdapter);

        mTabLayout = view.findViewById(R.id.biz_login_tab);
        EPassportTheme.LoginType loginType = BizThemeManager.THEME.getLoginType();
        // The single-page types ACCOUNT and MOBILE hide the tab strip; every other type shows tabs
        // coloured with the theme colour.
        if (loginType == EPassportTheme.LoginType.ACCOUNT || loginType == EPassportTheme.LoginType.MOBILE) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
            // The first colour is used for unselected tab text and the second, the theme colour,
            // for the selected tab.
            mTabLayout.setTabTextColors(getResources().getColor(R.color.biz_login_tab_normal),
                    ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
            // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle.
            mTabLayout.setupWithViewPager(mViewPager);
            // Fixed mode spreads the tabs evenly over the width instead of scrolling.
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private FragmentManager getFragmentManagerType() {
        // When nested, the pages are children of this fragment, so they follow its lifecycle
        // rather than the activity's.
        return isInFragment ? getChildFragmentManager() : getFragmentManager();
    }

    private void setBackground(View view) {
        int backgroundRes = BizThemeManager.THEME.getBackgroundColor();
        // The theme value is a colour resource id; -1 keeps the layout's own background.
        if (backgroundRes != -1) {
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), backgroundRes));
        }
    }


    public void setLoginBtnTxt(String btnTxt) {
        // The adapter only stores the text and passes it to pages it creates later, so pages that
        // already exist keep their old text.
        mPageAdapter.setLoginBtnTxt(btnTxt);
    }

    public void setInFragment(boolean inFragment) {
        isInFragment = inFragment;
    }

    /**
     * 随业务可自行选配,不设置则用默认
     * 需在视图创建之后调用，否则会抛出异常
     *
     * @param loginBtnClickListener 登录按钮点击事件
     */

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        // mPageAdapter is set in onViewCreated, so before the view exists this call throws instead
        // of storing the listener.
        if (mPageAdapter != null) {
            mPageAdapter.setLoginBtnClickListener(loginBtnClickListener);
        } else {
            throw new RuntimeException("动态new出来的的fragment,setLoginBtnClickListener调用位置需要放在onStart中!");
        }
    }

}
