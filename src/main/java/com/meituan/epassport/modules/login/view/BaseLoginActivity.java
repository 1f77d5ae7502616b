/*
 * Builds a portrait login screen on top of the tab/toolbar base activity. onCreate inflates the
 * subclass's layout, styles the toolbar from the shared theme, then requires the subclass's
 * BizLoginView and points its forget-account clicks at this activity's onClick, which opens the
 * find-account dialog. onPause and onActivityResult forward to that same view, so getLoginView
 * must keep returning it for the whole life of the activity, not only during onCreate.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.sankuai.cep.component.zygotekit.BaseTabActivity;
import com.meituan.sankuai.cep.component.zygotekit.BaseToolbarActivity;

/**
 * 请继承该类重写getLoginLayoutId()与getLoginView()方法，加入登录界面
 * 该类作用：添加顶部toolbar，并把忘记账号/密码的点击交给找回账号对话框
 *
 * @see BizLoginView
 */
@Deprecated
public abstract class BaseLoginActivity extends BaseTabActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the content view is built, so the layout is first inflated
        // in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initContentView(getLoginLayoutId(), true);
        setToolbarTitle(R.string.biz_account_login);
        setToolbarTitleSize(18);
        // The flags are compared as a whole value: an intent with exactly CLEAR_TASK|NEW_TASK gets
        // no back image, but one with those two plus any other flag still gets it.
        if (getIntent().getFlags() != (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)) {
            setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        }
        // The theme uses -1 for no right-top text; any other value is passed on as a string
        // resource.
        if (BizThemeManager.THEME.getLoginRightTopTxt() != -1) {
            setRightViewText(BizThemeManager.THEME.getLoginRightTopTxt());
        }
        this.setRightViewTextSize(18);
        this.setRightViewTextColor(BizThemeManager.THEME.getThemeColor());
        // The right click listener is optional; when the theme gives none, none is set here.
        View.OnClickListener clickListener = BizThemeManager.THEME.getToolbarRightClickListener();
        if (clickListener != null) {
            setRightClickListener(clickListener);
        }
        BizLoginView loginView = getLoginView();
        // getLoginView runs only after initContentView, so a subclass can look the view up in the
        // inflated layout; a null result stops onCreate.
        if (loginView == null) {
            throw new RuntimeException("you must include BizLoginView in your layout!");
        }
        // Any view that uses this activity as its click listener opens the find-account dialog,
        // because onClick never checks its source.
        loginView.setForgetAccountListener(this);
    }

    //统一设置顶部栏标题大小与文字颜色
    @Override
    protected BaseToolbarActivity.UIParams.Builder builder() {
        return new BaseToolbarActivity.UIParams.Builder().titleSize(18).toolbarTextColor(R.color.biz_login_tab_normal);
    }

    @Override
    public void onClick(View v) {
        FindAccountChoiceDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on getLoginView returning the same non-null view that onCreate checked.
        getLoginView().unSubscribeObservables();
    }

    /**
     * 子类重写以返回指定的loginViewLayout
     * note 需要包含 {@link BizLoginView}
     */
    @LayoutRes
    protected abstract int getLoginLayoutId();

    /**
     * Called from onCreate, onPause and onActivityResult.
     */
    protected abstract BizLoginView getLoginView();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the login view sees every result that reaches the activity.
        getLoginView().onActivityResult(requestCode, resultCode, data);
    }
}
