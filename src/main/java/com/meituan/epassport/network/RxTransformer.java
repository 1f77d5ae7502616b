package com.meituan.epassport.network;

import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;
import rx.functions.Func1;

public class RxTransformer {

    /**
     * Unwraps a successful answer to its data; an error answer becomes a BizApiException.
     */
    public static <R extends BizApiResponse<T>, T> Observable.Transformer<R, T> handleResult() {
        return new Observable.Transformer<R, T>() {
            @Override
            public Observable<T> call(Observable<R> source) {
                return source.flatMap(new Func1<R, Observable<T>>() {
                    @Override
                    public Observable<T> call(R response) {
                        if (response.isSuccess()) {
                            return Observable.just(response.getData());
                        }
                        return Observable.error(toException(response));
                    }
                });
            }
        };
    }

    /**
     * Passes a successful answer on whole; an error answer becomes a BizApiException, so that a
     * captcha request can be resumed.
     */
    public static <R extends BizApiResponse<?>> Observable.Transformer<R, R> handleResumeResult() {
        return new Observable.Transformer<R, R>() {
            @Override
            public Observable<R> call(Observable<R> source) {
                return source.flatMap(new Func1<R, Observable<R>>() {
                    @Override
                    public Observable<R> call(R response) {
                        if (response.isSuccess()) {
                            return Observable.just(response);
                        }
                        return Observable.error(toException(response));
                    }
                });
            }
        };
    }

    private static BizApiException toException(BizApiResponse<?> response) {
        BizApiResponse.Error error = response.getError();
        return new BizApiException(error.getCode(), error.getMessage());
    }
}
