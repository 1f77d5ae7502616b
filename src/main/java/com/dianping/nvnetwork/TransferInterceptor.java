/*
 * Adapts a blocking Interceptor to the Rx chain. intercept() wraps the RxChain in a TransferChain
 * and defers the call to the wrapped interceptor until subscription. TransferChain.proceed() then
 * subscribes to the rest of the Rx chain and blocks for its first Response. Asynchronous requests
 * run on the io scheduler unless the new thread model is on.
 */
package com.dianping.nvnetwork;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TransferInterceptor implements RxInterceptor {
    private Interceptor interceptor;

    public TransferInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public Observable<Response> intercept(final RxChain rxChain) {
        final Interceptor.Chain chain = new TransferChain(rxChain);
        Observable<Response> response = Observable.defer(new Func0<Observable<Response>>() {
            @Override
            public Observable<Response> call() {
                return Observable.just(interceptor.intercept(chain));
            }
        });


        // Sync requests, and every request under the new thread model, stay on the subscriber's
        // thread, so the blocking proceed() runs there.
        if (!rxChain.request().isSync() && !NVGlobalConfig.instance().isUseNewThreadModel()) {
            return response.subscribeOn(Schedulers.io());
        } else {
            return response;
        }
    }


    public class TransferChain implements Interceptor.Chain {
        RxChain rxChain;

        public TransferChain(RxChain rxChain) {
            this.rxChain = rxChain;
        }

        @Override
        public Request request() {
            return rxChain.request();
        }

        @Override
        public Response proceed(Request request) {
            // An error becomes a Response with code -170 and the Throwable as its error. An empty
            // stream yields a -170 Response carrying a message string. Either way proceed()
            // returns a Response instead of throwing or returning null.
            return rxChain.proceed(request).onErrorReturn(new Func1<Throwable, Response>() {
                @Override
                public Response call(Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    return new Response.Builder().statusCode(TNCode.TUNNEL_CODE_ERROR_INNER).error(e).build();
                }
            }).toBlocking().firstOrDefault(new Response.Builder().statusCode(TNCode.TUNNEL_CODE_ERROR_INNER).error("inner error TransferChain proceed.").build());

        }
    }
}
