/*
 * Handles replies to alias add and remove requests, keeping CommonRetryHandler's retry on network
 * failure. It only overrides the hooks that give the operation label and error code for a request.
 * Both hooks read opType from the send bean. A send that is not an AddAliasSendBean falls back to
 * the parent's values.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.AddAliasReplyBean;
import com.dianping.sdk.pike.packet.AddAliasSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class AddAliasHandler extends CommonRetryHandler<AddAliasReplyBean> {

    public AddAliasHandler(RawClient rawClient, RetryDelegate retryDelegate) {
        super(rawClient, AddAliasReplyBean.class, retryDelegate);
    }

    @Override
    protected String opMsg(PikeSession pikeSession) {
        if (pikeSession.send instanceof AddAliasSendBean){
            AddAliasSendBean addAliasSendBean = (AddAliasSendBean) pikeSession.send;
            // opType 0 means add; any other value, such as 1, is reported as removal.
            return addAliasSendBean.opType == 0 ? "add alias": "remove alias";
        }
        return super.opMsg(pikeSession);
    }

    @Override
    protected int bizCommonErrCode(PikeSession pikeSession) {
        if (pikeSession.send instanceof AddAliasSendBean){
            AddAliasSendBean addAliasSendBean = (AddAliasSendBean) pikeSession.send;
            // Error codes follow the same split: -10 for add and -12 for any other opType.
            return addAliasSendBean.opType == 0 ? -10 : -12;
        }
        return super.bizCommonErrCode(pikeSession);
    }

}
