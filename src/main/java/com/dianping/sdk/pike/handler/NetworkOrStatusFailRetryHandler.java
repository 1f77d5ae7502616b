/*
 * Extends the retry handler so that a reply which arrives but carries a bad status can also be
 * retried. Each reply is parsed and leads to one of three outcomes: success callback, retry
 * through the delegate, or failure callback. Retries here use the same retryCount as
 * network-failure retries. Both kinds therefore count toward the same retryMaxCount.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class  NetworkOrStatusFailRetryHandler<R extends BaseReplyBean> extends CommonRetryHandler<R> {

    public NetworkOrStatusFailRetryHandler(final RawClient rawClient, final Class<R> replyBeanClass,
                                           final RetryDelegate retryDelegate) {
        super(rawClient, replyBeanClass, retryDelegate);
    }

    public NetworkOrStatusFailRetryHandler(final RawClient rawClient, final Class<R> replyBeanClass, final String opMsg,
                                           final int errCode, final  RetryDelegate retryDelegate) {
        super(rawClient, replyBeanClass, opMsg, errCode, retryDelegate);
    }

    @Override
    public void handleNetSuccess(final PikeSession pikeSession, final Packet packet) {
        R replyBean = parseReplyBean(packet);
        // An empty constructor label means the subclass opMsg hook supplies it for this particular
        // request.
        String opMsg = StringUtils.isEmpty(this.opMsg) ? opMsg(pikeSession) : this.opMsg;
        // -65 is the marker set by the three-argument constructor, so the error code comes from
        // bizCommonErrCode instead.
        int errCode = this.errCode == -65 ? bizCommonErrCode(pikeSession) : this.errCode;
        if (replyBean != null && replyBean.isStatusOk()) {
            postToHandleDataAndCallbackWhenSuccess(pikeSession, replyBean, opMsg + " success.");
        }else if (replyBean != null && replyBean.isNeedRetry() && pikeSession != null
                && ++ pikeSession.retryCount <= pikeSession.retryMaxCount && retryDelegate != null){
            // Reached only when the reply is non-null, asks for a retry and the incremented count
            // is still within the limit. With retryMaxCount 1 and one earlier network retry, the
            // count becomes 2 and the request fails instead.
            retryDelegate.retry(pikeSession);
        }else {
            //其它错误直接告诉客户端失败
            postToHandleDataAndCallbackWhenFailed(pikeSession, errCode, opMsg + " failed, reason: server status err.");
        }
    }


}
