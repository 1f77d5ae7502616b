/*
 * Handles replies to tag bind and unbind requests, with CommonRetryHandler's network-failure
 * retry. Its hooks read opType from the send bean. Unlike the alias handler, opType 1 means bind
 * here and every other value means unbind.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BindTagReplyBean;
import com.dianping.sdk.pike.packet.BindTagSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class BindTagHandler extends CommonRetryHandler<BindTagReplyBean> {

    public BindTagHandler(RawClient rawClient, RetryDelegate retryDelegate) {
        super(rawClient, BindTagReplyBean.class, retryDelegate);
    }

    @Override
    protected String opMsg(PikeSession pikeSession) {
        if (pikeSession.send instanceof BindTagSendBean){
            BindTagSendBean bindTagSendBean = (BindTagSendBean) pikeSession.send;
            // Only opType 1 gives "bind tag"; 0 or any other value gives "unbind tag".
            return bindTagSendBean.opType == 1 ? "bind tag": "unbind tag";
        }
        return super.opMsg(pikeSession);
    }

    @Override
    protected int bizCommonErrCode(PikeSession pikeSession) {
        if (pikeSession.send instanceof BindTagSendBean){
            BindTagSendBean bindTagSendBean = (BindTagSendBean) pikeSession.send;
            // A failed bind reports -20 and a failed unbind reports -21.
            return bindTagSendBean.opType == 1 ?  -20
                    : -21;
        }
        return super.bizCommonErrCode(pikeSession);
    }

}
