/*
 * Rx helpers for the passport screens: one wraps a request so it reads the host's device
 * parameters when subscribed, and the others bind a field's clear button to its text, focus and
 * clicks. The subscriptions made here are not returned to the caller.
 */
package com.meituan.epassport.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AsyncFetchParam;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func2;

public class ObservableUtil {

    /**
     * Runs the request with the fingerprint and uuid the host gives (empty before install).
     */
    public static <T> Observable<T> appendParams(final Func2<String, String, Observable<T>> request) {
        // defer reads the parameters again for each subscriber, so a request built before install
        // still picks up the host's values once they are set.
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                EPassportSDK.IRequiredParams params = AsyncFetchParam.getInstance().getParamInterface();
                try {
                    String fingerprint = params == null ? "" : params.getFingerPrint();
                    String uuid = params == null ? "" : params.getUUID();
                    return request.call(fingerprint, uuid);
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * The clear button shows while its field has focus and text.
     */
    public static void handleClearBtn(final ImageView clearBtn, Observable<CharSequence> textChanges,
                                      Observable<Boolean> focusChanges) {
        // combineLatest emits only after both streams have emitted once, so the button keeps its
        // current state until text and focus are each known; after that, every change in either
        // one re-evaluates it.
        Observable.combineLatest(textChanges, focusChanges, new Func2<CharSequence, Boolean, Boolean>() {
            @Override
            public Boolean call(CharSequence text, Boolean focused) {
                return focused && text != null && text.length() > 0;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean show) {
                // INVISIBLE rather than GONE keeps the button's space, so the field's layout does
                // not shift.
                clearBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public static void handleClearBtnClick(ImageView clearBtn, final EditText editText) {
        RxView.clicks(clearBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                editText.setText("");
            }
        });
    }
}
