/*
 * Fragment version of BaseActivity's view helpers: a progress dialog, toasts, a network check, a
 * captcha dialog and the account dialogs. The progress dialog is built in onViewCreated and
 * dismissed in onDestroyView, so showProgress works only once the view has been created. Dialogs
 * are added through getFragmentManager(), the manager that holds this fragment, not its child
 * manager. The phone number and the service-phone switch are read from AccountGlobal.INSTANCE each
 * time a dialog is shown.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;

/**
 * Fragment 基类
 * 实现加载对话框
 */

public class BaseFragment extends Fragment {
    /**
     * Created anew on each onViewCreated, so a fragment whose view is rebuilt gets a fresh dialog
     * bound to the current context.
     */
    private ProgressDialog mProgressDialog;
    private CaptchaDialogFragment mCaptchaFragment;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialog();
    }

    @Override
    public void onDestroyView() {
        // The null check covers a fragment whose view was never created, in which case initDialog
        // did not run.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Shows or hides only when the state changes. Precondition: onViewCreated has run, so that the
     * dialog exists.
     */
    public synchronized void showProgress(boolean show) {
        if (show && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!show && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public Observable<String> getCaptchaObservable() {
        // Empty, completing at once, until a captcha dialog has been shown.
        return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
    }

    public void showCaptchaDialogFragment(int message, int verifyEvent, String captchaToken) {
        // Each call replaces the tracked fragment with a new one tagged "captcha".
        // commitAllowingStateLoss avoids an exception when this is called after state has been
        // saved.
        mCaptchaFragment = CaptchaDialogFragment.getInstance(message, verifyEvent, captchaToken);
        getFragmentManager().beginTransaction().add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
    }

    public void showPhoneNoBindDialog() {
        // Offers the same two variants as BaseActivity. With a service phone, there is a cancel
        // button and a button that opens the dialer on tel: plus the number. Without one, there is
        // a single dismiss button.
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
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            view.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "noPhoneBindDialog");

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
                    }).build().show(getFragmentManager(), "noPhoneBindDialog");
        }
    }

    public void showErrorDialog(String errorMsg, int stringId) {
        // When a service phone is set, the text comes from formatting stringId with the phone
        // number, so a pattern holding %s with 12345 puts 12345 in its place, and errorMsg is
        // unused. Otherwise errorMsg is shown and stringId is unused.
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
                    }).build().show(getFragmentManager(), "lockedDialog");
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
                    }).build().show(getFragmentManager(), "lockedDialog");
        }
    }

    private void initDialog() {
        // Uses getContext(), which at this point in the lifecycle is the host activity's context.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        // The back key may cancel it, but a touch outside may not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.biz_dialog_loading));
    }

    public void showToast(@StringRes int stringId) {
        // Toasts and the connectivity check go through the host context from getContext().
        ToastUtil.show(getContext(), getString(stringId));
    }

    public void showToast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    public boolean isConnected() {
        return AccountUtils.isConnected(getContext());
    }
}
