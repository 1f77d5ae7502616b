/*
 * Handles replies to aggregation join and leave requests. It extends
 * NetworkOrStatusFailRetryHandler, so it also retries when the server reply asks for it, not only
 * after network failures. The constructor leaves the label empty and the error code at -65.
 * Because of this, handleNetSuccess asks these overrides for the label and code of each request.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.AggJoinReplyBean;
import com.dianping.sdk.pike.packet.AggJoinSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class AggJoinHandler extends NetworkOrStatusFailRetryHandler<AggJoinReplyBean> {

    public AggJoinHandler(RawClient rawClient, RetryDelegate retryDelegate) {
        super(rawClient, AggJoinReplyBean.class, retryDelegate);
    }

    @Override
    protected String opMsg(PikeSession pikeSession) {
        if (pikeSession.send instanceof AggJoinSendBean){
            AggJoinSendBean aggJoinSendBean = (AggJoinSendBean) pikeSession.send;
            // The label depends on isJoinType(): true gives "agg join" and false gives "agg
            // leave".
            return aggJoinSendBean.isJoinType() ? "agg join": "agg leave";
        }
        return super.opMsg(pikeSession);
    }

    @Override
    protected int bizCommonErrCode(PikeSession pikeSession) {
        if (pikeSession.send instanceof AggJoinSendBean){
            AggJoinSendBean aggJoinSendBean = (AggJoinSendBean) pikeSession.send;
            // A failed join reports -70 and a failed leave reports -71.
            return aggJoinSendBean.isJoinType() ?  -70
                    : -71;
        }
        return super.bizCommonErrCode(pikeSession);
    }

}
