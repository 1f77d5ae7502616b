/*
 * Postpones another fetcher's work. fetch starts a one-shot RxJava timer, and when it fires it
 * runs the wrapped fetcher with a callback that reports each event as coming from this wrapper.
 * State reads and writes go straight to the wrapped fetcher. Cancelling stops a pending timer, and
 * a shared flag drops the completion of a fetch that has already started.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.NvSafeSubscriber;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class DelayDataFetcher extends BaseDataFetcher {

    private final BaseDataFetcher dataFetcher;
    /**
     * Delay in milliseconds; with 500, the inner fetch begins about half a second after fetch is
     * called.
     */
    private final long time;
    /**
     * Only cancel sets this flag, and it is never reset. The inner completion callback reads it,
     * possibly on the timer's thread.
     */
    private final AtomicBoolean canceled;
    private Subscription subscription;

    public DelayDataFetcher(BaseDataFetcher dataFetcher, long time) {
        this.dataFetcher = dataFetcher;
        this.time = time;
        this.canceled = new AtomicBoolean(false);
    }

    @Override
    public void fetch(final Request request, final Callback callback) {
        // Observable.timer emits one value after the delay, by default on RxJava's computation
        // scheduler, so the wrapped fetch and all callbacks run off the caller's thread.
        subscription =  Observable.timer(time, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        dataFetcher.fetch(request, new DataFetcher.Callback() {
                            @Override
                            public void onFetchStartPoint(DataFetcher df, Request request) {
                                // Start and end points are forwarded even after cancel, and they
                                // pass this wrapper rather than df.
                                if(callback!=null){
                                    callback.onFetchStartPoint(DelayDataFetcher.this, request);
                                }
                            }

                            @Override
                            public void onFetchEndPoint(DataFetcher df, Request request, Response response, Throwable e) {
                                if(callback!=null){
                                    callback.onFetchEndPoint(DelayDataFetcher.this, request, response, e);
                                }
                            }

                            @Override
                            public void onCompleted(DataFetcher df, Response response, Throwable e) {
                                // After cancel, the result of an inner fetch that already began is
                                // dropped here.
                                if (canceled.get()) {
                                    return;
                                }
                                if (callback != null) {
                                    callback.onCompleted(DelayDataFetcher.this, response, e);
                                }
                            }
                        });
                    }
                })
                .subscribe(new NvSafeSubscriber());
    }

    @Override
    protected void setState(int state) {
        //将上游来的State传递
        dataFetcher.setState(state);
    }

    @Override
    public int getState() {
        return dataFetcher.getState();
    }

    @Override
    public void cancel() {
        this.canceled.set(true);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
