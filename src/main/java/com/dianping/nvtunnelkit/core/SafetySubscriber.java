/*
 * Subscriber that discards values and completion and hands any error to the logger.
 */
package com.dianping.nvtunnelkit.core;

import com.dianping.nvtunnelkit.logger.Logger;

import rx.Subscriber;

public class SafetySubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.shark(e);
    }

    @Override
    public void onNext(T t) {

    }

}
