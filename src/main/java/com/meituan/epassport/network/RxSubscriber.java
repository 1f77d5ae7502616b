package com.meituan.epassport.network;

import android.content.Context;

import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;

import rx.Subscriber;

/**
 * A subscriber to one account request: onSuccess with the value, onFailure with the error.
 */
public abstract class RxSubscriber<T> extends Subscriber<T> {
    protected final Context mContext;

    public RxSubscriber(Context context) {
        mContext = context;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onFailure(BizExceptionHandler.handleException(e));
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(BizApiException e);
}
