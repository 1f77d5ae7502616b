package com.meituan.epassport.base;

import android.support.annotation.StringRes;

import rx.Observable;

/**
 * What a passport screen offers its presenter: progress, captcha, dialogs and toasts.
 */
public interface BaseView {
    void showProgress(boolean show);

    Observable<String> getCaptchaObservable();

    void showCaptchaDialogFragment(int message, int verifyEvent, String captchaToken);

    void showPhoneNoBindDialog();

    void showErrorDialog(String errorMsg, int stringId);

    void showToast(@StringRes int stringId);

    void showToast(String msg);

    boolean isConnected();
}
