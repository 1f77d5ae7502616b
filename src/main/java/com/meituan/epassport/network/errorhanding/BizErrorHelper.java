package com.meituan.epassport.network.errorhanding;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.dialog.CaptchaDialogFragment;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BizErrorHelper {
    /**
     * When the service asked for a captcha, shows the captcha dialog and retries with the code the
     * user types (the service's answers carry no captcha token); any other failure goes on as it is.
     */
    public static <T> Observable<T> captchaErrorResume(Throwable throwable, FragmentActivity activity, int verifyEvent,
                                                       final Func2<String, String, Observable<T>> retry) {
        if (!(throwable instanceof BizApiException)
                || ((BizApiException) throwable).getCode() != BizApiException.CAPTCHA_REQUIRED
                || activity == null) {
            return Observable.error(throwable);
        }
        CaptchaDialogFragment dialog = CaptchaDialogFragment.getInstance(0, verifyEvent, null);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "captcha").commitAllowingStateLoss();
        return dialog.captchaObservable().first().flatMap(new Func1<String, Observable<T>>() {
            @Override
            public Observable<T> call(String code) {
                return retry.call(code, null);
            }
        });
    }
}
