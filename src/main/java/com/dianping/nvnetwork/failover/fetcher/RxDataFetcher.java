/*
 * Template for fetchers whose work is an RxJava Observable. fetch reports the start and subscribes
 * to the Observable the subclass builds. Each emitted Response is reported as completion, and an
 * error is reported as failure with the default response. cancel also drops that subscription.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.NvSafeSubscriber;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;
import rx.Subscription;

public abstract class RxDataFetcher extends BaseDataFetcher {

    private Subscription subscription;

    @Override
    public void fetch(final Request request, final Callback callback) {
        setStarted(request, callback);
        subscription = buildObservable(request).subscribe(new NvSafeSubscriber<Response>() {

            @Override
            public void onError(Throwable e) {
                // Base handling runs first, then the failure is reported with the default response
                // in place of a real one.
                super.onError(e);
                setError(request, getDefaultResponse(), e, callback);
            }

            @Override
            public void onNext(Response response) {
                setCompleted(request, response, callback);
            }
        });
    }

    protected abstract Observable<Response> buildObservable(Request request);

    @Override
    public void cancel() {
        super.cancel();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
