/*
 * Factory methods that build a reply handler for one request, typed by the reply class R, and
 * attach the caller's block as its delegate before returning it. The three methods differ only in
 * which handler class they build and whether a RetryDelegate is passed in. The client, reply
 * class, reqId and timeout go to the constructor unchanged.
 */
package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.handler.BaseHandler;
import com.dianping.sdk.pike.handler.CommonHandler;
import com.dianping.sdk.pike.handler.CommonRetryHandler;
import com.dianping.sdk.pike.handler.NetworkOrStatusFailRetryHandler;
import com.dianping.sdk.pike.handler.RetryDelegate;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.service.RawClient;

public class PikeHandlerUtils {

    public static <R extends BaseReplyBean> BaseHandler<R> createHandler(RawClient client, Class<R> clazz, String reqId, int timeout, BaseHandler.BaseHandlerBlock<R> block){
        BaseHandler<R> baseHandler = new CommonHandler<>(client,clazz,reqId,timeout);
        // The block is set right after construction, so it is in place before any caller gets the
        // handler.
        baseHandler.setBlockHandlerDelegate(block);
        return baseHandler;
    }

    public static <R extends BaseReplyBean> BaseHandler<R> createOnlyNetworkFailRetryHandler(RawClient client,Class<R> clazz,String reqId,int timeout,
                                                                                             BaseHandler.BaseHandlerBlock<R> block,RetryDelegate retryDelegate){
        // Only the two retry variants take the RetryDelegate; the handler from createHandler gets
        // none.
        BaseHandler<R> baseHandler = new CommonRetryHandler<>(client,clazz,reqId,timeout,retryDelegate);
        baseHandler.setBlockHandlerDelegate(block);
        return baseHandler;
    }

    public static <R extends BaseReplyBean> BaseHandler<R> createNetworkOrStatusFailRetryHandler(RawClient client,Class<R> clazz,String reqId,int timeout,
                                                                                                 BaseHandler.BaseHandlerBlock<R> block,RetryDelegate retryDelegate){
        BaseHandler<R> baseHandler = new NetworkOrStatusFailRetryHandler<>(client,clazz,reqId,timeout,retryDelegate);
        baseHandler.setBlockHandlerDelegate(block);
        return baseHandler;
    }
}
