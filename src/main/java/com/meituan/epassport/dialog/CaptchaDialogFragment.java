/*
 * Shows an input box for a captcha and publishes the entered text to subscribers of
 * captchaObservable each time OK is pressed. The factory stores its values in the argument Bundle,
 * onCreateDialog builds the alert from them, and the subject carries the result out, so callers
 * must subscribe before the user can press OK.
 */
package com.meituan.epassport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Asks for the captcha the account service wants; each confirmed entry is emitted.
 */
public class CaptchaDialogFragment extends DialogFragment {
    /**
     * A PublishSubject replays nothing, so a subscriber added after a press misses that value;
     * cancel emits nothing and the stream never completes.
     */
    private final PublishSubject<String> mCaptcha = PublishSubject.create();

    public static CaptchaDialogFragment getInstance(int message, int verifyEvent, String captchaToken) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", message);
        args.putInt("verifyEvent", verifyEvent);
        args.putString("captchaToken", captchaToken);
        fragment.setArguments(args);
        return fragment;
    }

    public Observable<String> captchaObservable() {
        return mCaptcha;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        int message = getArguments().getInt("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("请输入验证码").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCaptcha.onNext(input.getText().toString());
                    }
                })
                .setNegativeButton("取消", null);
        // Zero means no message, since 0 is not a valid string resource id.
        if (message != 0) {
            builder.setMessage(message);
        }
        return builder.create();
    }
}
