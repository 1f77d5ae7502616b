/*
 * A FrameLayout that implements BaseView, giving a view the same progress dialog, toasts, network
 * check, captcha dialog and account dialogs that BaseActivity gives a screen. Each constructor
 * builds the progress dialog and, when the context is a FragmentActivity, keeps its support
 * FragmentManager. Every dialog fragment goes through that manager. With any other context, the
 * captcha, phone and error dialogs do nothing and getCaptchaObservable stays empty. The class is
 * marked @Deprecated.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;

/**
 * 弃用的 BaseFrameLayout
 */

@Deprecated
public class BaseFrameLayout extends FrameLayout implements BaseView {
    /**
     * Null unless the constructor's context is itself a FragmentActivity. A context that only
     * wraps one, such as a ContextThemeWrapper, fails the instanceof check.
     */
    private FragmentManager mFragmentManager;
    /**
     * Built in every constructor from the view's context, so it exists before any BaseView call.
     */
    private ProgressDialog mProgressDialog;

    private CaptchaDialogFragment mCaptchaFragment;

    public BaseFrameLayout(Context context) {
        super(context);
        initDialog();
        // The same setup appears in all three constructors, so a change to it must be made in
        // each.
        if (context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog();
        if (context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDialog();
        if (context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    /**
     * Changes the dialog only when the requested state differs from the current one, so repeated
     * calls with the same flag do nothing.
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
        // Empty, completing without a value, until showCaptchaDialogFragment has added a dialog.
        // With no FragmentManager that never happens.
        return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
    }

    @Override
    public void showCaptchaDialogFragment(int message, int verifyEvent, String captchaToken) {
        // Without a FragmentManager nothing is created, so mCaptchaFragment keeps its earlier
        // value or stays null.
        if (mFragmentManager != null) {
            mCaptchaFragment = CaptchaDialogFragment.getInstance(message, verifyEvent, captchaToken);
            mFragmentManager.beginTransaction().add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
        }
    }

    @Override
    public void showPhoneNoBindDialog() {
        // Every dialog in this class is shown under the one tag "showErrorDialog", whichever
        // method shows it.
        if (mFragmentManager != null) {
            if (AccountGlobal.INSTANCE.isServicePhone()) {
                final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
                // The dial button opens the dialer on "tel:" plus the number, so 12345 gives
                // tel:12345, and then dismisses the dialog.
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
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + servicePhone);
                                intent.setData(data);
                                view.getContext().startActivity(intent);
                                dialogFragment.dismiss();
                            }
                        }).build().show(mFragmentManager, "showErrorDialog");

            } else {
                // Without a service phone, only the acknowledge button text is set, so the left
                // handler is left empty.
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
                        }).build().show(mFragmentManager, "showErrorDialog");
            }
        }
    }

    @Override
    public void showErrorDialog(String errorMsg, int stringId) {
        if (mFragmentManager != null) {
            // With a service phone, the content is stringId formatted with the phone number, and
            // errorMsg is unused. Otherwise errorMsg is shown and stringId is unused.
            if (AccountGlobal.INSTANCE.isServicePhone()) {
                final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
                new SimpleDialogFragment.Builder().setTitle(getContext().getString(R.string.account_has_locked))
                        .setContent(String.format(getContext().getString(stringId), servicePhone))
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
                        }).build().show(mFragmentManager, "showErrorDialog");
            } else {
                new SimpleDialogFragment.Builder().setTitle(getContext().getString(R.string.account_has_locked))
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
                        }).build().show(mFragmentManager, "showErrorDialog");
            }
        }
    }

    private void initDialog() {
        // A View has no getString, so resources are read through getContext(), and the dialog is
        // tied to that context.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // The back key may cancel it, but a touch outside may not.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getContext().getString(R.string.biz_dialog_loading));
    }

    @Override
    public void showToast(@StringRes int stringId) {
        ToastUtil.show(getContext(), getContext().getString(stringId));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    @Override
    public boolean isConnected() {
        // Checks connectivity against the view's context.
        return AccountUtils.isConnected(getContext());
    }
}
