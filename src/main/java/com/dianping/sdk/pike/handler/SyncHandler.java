/*
 * Handles replies to sync start and stop requests, with CommonRetryHandler's network-failure
 * retry. Its hooks read opType from the send bean. opType 0 is reported as beginning a sync, and
 * every other value as ending it.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.SyncReplyBean;
import com.dianping.sdk.pike.packet.SyncSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class SyncHandler extends CommonRetryHandler<SyncReplyBean> {

    public SyncHandler(RawClient rawClient, RetryDelegate retryDelegate) {
        super(rawClient, SyncReplyBean.class, retryDelegate);
    }

    @Override
    protected String opMsg(PikeSession pikeSession) {
        if (pikeSession.send instanceof SyncSendBean){
            SyncSendBean syncSendBean = (SyncSendBean) pikeSession.send;
            // opType 0 gives "begin sync"; any other value gives "end sync".
            return syncSendBean.opType == 0 ? "begin sync": "end sync";
        }
        return super.opMsg(pikeSession);
    }

    @Override
    protected int bizCommonErrCode(PikeSession pikeSession) {
        if (pikeSession.send instanceof SyncSendBean){
            SyncSendBean syncSendBean = (SyncSendBean)pikeSession.send;
            // A failed begin reports -80 and a failed end reports -81.
            return syncSendBean.opType == 0 ?  -80
                    : -81;
        }
        return super.bizCommonErrCode(pikeSession);
    }

}
