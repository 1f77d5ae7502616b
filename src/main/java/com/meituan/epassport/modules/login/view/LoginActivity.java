/*
 * Runs the standalone login screen. onCreate applies an optional theme before super.onCreate, then
 * builds the layout, toolbar, logo, pager and tabs from BizThemeManager.THEME, attaches a keyboard
 * detector and registers a receiver for kill_login_event. When the keyboard shows, the logo and
 * the main area move up by the logo's height, and they move back when it hides. onDestroy resets
 * the global login callback and unregisters the receiver that onCreate registered.
 */
package com.meituan.epassport.modules.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.utils.KeyboardStatusDetector;
import com.meituan.sankuai.cep.component.zygotekit.BaseTabActivity;
import com.meituan.sankuai.cep.component.zygotekit.BaseToolbarActivity;

/**
 * 新登录界面，tabLayout方案+顶部logo自定义
 * 1.支持键盘监听，键盘弹出时上移logo与主内容区
 * 2.支持tab切换
 * 3.收到kill_login_event广播时关闭自身
 */

public class LoginActivity extends BaseTabActivity implements KeyboardStatusDetector.KeyboardVisibilityListener {

    private static final String TAG = "LoginActivity";
    /**
     * While registered, any broadcast with this action finishes the activity.
     */
    private static final String KILL_LOGIN_EVENT = "kill_login_event";

    private TabLayout mTabLayout;

    private ViewPager mViewPager;
    private LoginPagerAdapter mPageAdapter;


    private ViewGroup mRoot;
    private ViewGroup mVGMain;
    private ViewGroup mVGLogo;
    private ImageView mIvAppLogo;

    private KeyboardStatusDetector mKeyboardDetector;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so that it applies to the window and to
        // every view inflated afterwards; -1 keeps the manifest theme.
        if (BizThemeManager.THEME.getThemeId() != -1) {
            setTheme(BizThemeManager.THEME.getThemeId());
        }
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_login_view, true);
        initToolBar();
        // findView must run before initListener, because onVisibilityChanged reads mVGLogo and
        // mVGMain.
        findView();
        initListener();
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action; the check guards the finish call against any
                // other action.
                if (intent.getAction().equals(KILL_LOGIN_EVENT)) {
                    Log.i(TAG, "onReceive: kill_login_event");
                    finish();
                }

            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KILL_LOGIN_EVENT);
        // Registered on the activity context, and paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);

    }


    private void setBackground(ViewGroup root) {
        int backgroundRes = BizThemeManager.THEME.getBackgroundColor();
        if (backgroundRes != -1) {
            // The theme value is a colour resource id; -1 leaves the layout background in place.
            root.setBackgroundColor(ContextCompat.getColor(this, backgroundRes));
        }
        BizThemeManager.THEME.getBackButtonDrawable();
    }

    @Override
    protected BaseToolbarActivity.UIParams.Builder builder() {
        // Uses the same title size and text colour that BaseLoginActivity sets through its
        // builder.
        return new BaseToolbarActivity.UIParams.Builder().titleSize(18).toolbarTextColor(R.color.biz_login_tab_normal);
    }

    private void initToolBar() {
        setToolbarTitle(R.string.biz_account_login);
        setToolbarTitleSize(18);
        // The flags are compared as a whole value: launching with exactly CLEAR_TASK|NEW_TASK
        // hides the back image, while adding any other flag brings it back.
        if (getIntent().getFlags() != (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)) {
            setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        }
        // -1 means the theme gives no right-top text.
        if (BizThemeManager.THEME.getLoginRightTopTxt() != -1) {
            setRightViewText(BizThemeManager.THEME.getLoginRightTopTxt());
        }
        this.setRightViewTextColor(BizThemeManager.THEME.getThemeColor());
        this.setRightViewTextSize(18);
        View.OnClickListener clickListener = BizThemeManager.THEME.getToolbarRightClickListener();
        if (clickListener != null) {
            setRightClickListener(clickListener);
        }
    }

    private void initListener() {
        mKeyboardDetector = new KeyboardStatusDetector();
        // The detector is bound to this activity first, then reports changes to
        // onVisibilityChanged through this listener.
        mKeyboardDetector.registerActivity(this);
        mKeyboardDetector.setmVisibilityListener(this);
    }

    private void findView() {

        // root_login is the view that receives the theme background.
        mRoot = findViewById(R.id.root_login);
        setBackground(mRoot);

        mVGLogo = findViewById(R.id.biz_container_logo);
        mVGMain = findViewById(R.id.biz_container_main);
        mIvAppLogo = findViewById(R.id.biz_iv_app_logo);
        // Only a positive logo resource id shows the logo container.
        if (BizThemeManager.THEME.getLogoResId() > 0) {
            mVGLogo.setVisibility(View.VISIBLE);
            mIvAppLogo.setBackgroundResource(BizThemeManager.THEME.getLogoResId());
        } else {
            mVGLogo.setVisibility(View.GONE);
        }
        // The support fragment manager is used because the pages are direct children of this
        // activity.
        mPageAdapter = new LoginPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = findViewById(R.id.biz_login_viewpager);
        mViewPager.setAdapter(mPageAdapter);

        mTabLayout = findViewById(R.id.biz_login_tab);
        EPassportTheme.LoginType loginType = BizThemeManager.THEME.getLoginType();
        // ACCOUNT and MOBILE have one page each, so the tab strip is hidden; other types get
        // themed tabs bound to the pager.
        if (loginType == EPassportTheme.LoginType.ACCOUNT || loginType == EPassportTheme.LoginType.MOBILE) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.biz_login_tab_normal), ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Both views move by the logo's height so that the main area follows the logo. For a 120px
        // logo, a shown keyboard animates both to -120 over 100ms, and a hidden keyboard returns
        // them to 0.
        mVGLogo.animate().translationY(visible ? -mVGLogo.getHeight() : 0).setDuration(100);
        mVGMain.animate().translationY(visible ? -mVGLogo.getHeight() : 0).setDuration(100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is reset whenever the screen is destroyed, whether or not a login finished.
        AccountGlobal.INSTANCE.resetLoginCallback(this);
        // Matches the registration made in initBroadcastReceiver.
        unregisterReceiver(mBroadcastReceiver);
    }
}
