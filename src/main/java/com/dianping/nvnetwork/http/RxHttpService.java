/*
 * Sends one Request and emits its Response through an Observable.
 */
package com.dianping.nvnetwork.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

public interface RxHttpService {
    Observable<Response> exec(Request request);
}
