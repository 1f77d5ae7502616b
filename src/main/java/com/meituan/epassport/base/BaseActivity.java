/*
 * Base screen for the account flows. It applies the theme and toolbar colors held by
 * BizThemeManager.THEME, and implements BaseView so presenters can show a progress dialog, toasts,
 * a captcha dialog and the account dialogs. onCreate must run first, because it sets the theme and
 * builds the progress dialog that showProgress uses. onStart then wires the toolbar back button
 * and its colors. Back presses, from the system key or the toolbar, go to mBackPressedCallback
 * when one is set, along with the bind-phone data held in AccountGlobal.INSTANCE, and onDestroy
 * clears that shared AccountGlobal state.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ToastUtil;
import com.meituan.sankuai.cep.component.zygotekit.BaseTabActivity;
import com.meituan.sankuai.cep.component.zygotekit.BaseToolbarActivity;

import rx.Observable;

/**
 * BaseActivity 实现加载对话框，主题与标题栏样式设置
 */

public class BaseActivity extends BaseTabActivity implements BaseView {
    /**
     * Null means default back handling; once set, it takes over both the system back key and the
     * toolbar back button.
     */
    protected EPassportSDK.IBackPressedCallback mBackPressedCallback;

    private ProgressDialog mProgressDialog;
    private CaptchaDialogFragment mCaptchaFragment;

    /**
     * A null argument is ignored, so this cannot clear a callback that was set earlier. The
     * toolbar button picks up a new callback only on the next onStart.
     */
    public void setBackPressedCallback(EPassportSDK.IBackPressedCallback backPressedCallback) {
        if (backPressedCallback != null) {
            mBackPressedCallback = backPressedCallback;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // -1 is treated as no theme chosen. The theme is set before super.onCreate because Android
        // applies an activity's theme while its window and views are built.
        if (BizThemeManager.THEME.getThemeId() != -1) {
            setTheme(BizThemeManager.THEME.getThemeId());
        }
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so a callback set after onStart reaches the toolbar button only
        // when the screen starts again, while the system back key uses it at once.
        initToolbarBackPressed();
        setToolbarComponents();
    }

    protected void setToolbarComponents() {
        setToolbarBackgroundColor();
        setToolbarTitleColor();
    }

    @Override
    protected BaseToolbarActivity.UIParams.Builder builder() {
        // Passes title size 18 and the text color resource to the base toolbar class, which builds
        // its toolbar from these params.
        return new BaseToolbarActivity.UIParams.Builder().titleSize(18).toolbarTextColor(R.color.biz_login_tab_normal);
    }

    /**
     * Changes the dialog only when the requested state differs from the current one, so repeated
     * calls with the same flag do nothing. Precondition: onCreate has run, since initDialog builds
     * the dialog there.
     */
    @Override
    public synchronized void showProgress(boolean show) {
        if (show && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!show && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public Observable<String> getCaptchaObservable() {
        // Until showCaptchaDialogFragment has run, this is an empty Observable, which completes
        // without emitting any captcha text.
        return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
    }

    @Override
    public void showCaptchaDialogFragment(int message, int verifyEvent, String captchaToken) {
        // Each call makes a new fragment and replaces the reference, so getCaptchaObservable
        // follows only the latest dialog. commitAllowingStateLoss lets the add go through even
        // after state is saved, though the transaction may then be lost if the activity is
        // recreated.
        mCaptchaFragment = CaptchaDialogFragment.getInstance(message, verifyEvent, captchaToken);
        getSupportFragmentManager().beginTransaction().add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
    }

    @Override
    public void showPhoneNoBindDialog() {
        // With a service phone configured, the dialog offers a cancel button and a dial button.
        // Otherwise it shows a single acknowledge button, and the left handler stays empty because
        // no left button text is set.
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder().setTitle("尚未绑定手机号")
                    .setContent("如需找回密码请致电商服")
                    .setLeftBtnText("取消").setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            // ACTION_DIAL opens the dialer with the number filled in, for example
                            // "tel:" plus 12345 gives tel:12345. It does not place the call
                            // itself.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            view.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "noPhoneBindDialog");

        } else {
            new SimpleDialogFragment.Builder().setTitle("尚未绑定手机号")
                    .setContent("尚未绑定手机号,暂时无法找回密码")
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {
                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "noPhoneBindDialog");
        }
    }

    @Override
    public void showErrorDialog(String errorMsg, int stringId) {
        // In the service-phone branch, stringId must be a format string with a placeholder that
        // receives the phone number, and errorMsg is ignored. In the other branch, errorMsg is
        // shown as is and stringId is unused.
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder().setTitle(getString(R.string.account_has_locked))
                    .setContent(String.format(getString(stringId), servicePhone))
                    .setLeftBtnText("取消").setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            view.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "lockedDialog");
        } else {
            new SimpleDialogFragment.Builder().setTitle(getString(R.string.account_has_locked))
                    .setContent(errorMsg)
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {
                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "lockedDialog");
        }
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // The back key may cancel the dialog, but a touch outside it may not.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.biz_dialog_loading));
    }

    private void setToolbarBackgroundColor() {
        setToolbarBackground(BizThemeManager.THEME.getToolbarBackgroundColor());
    }

    private void setToolbarTitleColor() {
        // 0 is treated as no title color set, which leaves the base class color in place.
        if (BizThemeManager.THEME.getToolbarTitleColor() != 0) {
            super.setToolbarTitleColor(BizThemeManager.THEME.getToolbarTitleColor());
        }
    }

    @Override
    public void showToast(@StringRes int stringId) {
        ToastUtil.show(this, getString(stringId));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public boolean isConnected() {
        return AccountUtils.isConnected(this);
    }

    @Override
    public void onBackPressed() {
        // Without a callback, the activity's normal back behaviour applies. With one, the callback
        // decides what happens, and nothing here finishes the activity.
        if (mBackPressedCallback == null) {
            super.onBackPressed();
        } else {
            mBackPressedCallback.onBackPressed(this, AccountGlobal.INSTANCE.getBindPhoneData());
        }
    }

    public void initToolbarBackPressed() {
        if (mBackPressedCallback != null) {
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBackPressedCallback.onBackPressed(BaseActivity.this, AccountGlobal.INSTANCE.getBindPhoneData());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        mProgressDialog.dismiss();
        super.onDestroy();
        // These values live in the AccountGlobal.INSTANCE singleton, so destroying any
        // BaseActivity resets the bind-phone data and the callbacks for every screen that reads
        // them.
        AccountGlobal.INSTANCE.setBindPhoneData(null);
        AccountGlobal.INSTANCE.initBindPhoneCallback(null);
        AccountGlobal.INSTANCE.initBackPressedCallback(null);
        AccountGlobal.INSTANCE.resetSignUpCallback(this);
    }
}
