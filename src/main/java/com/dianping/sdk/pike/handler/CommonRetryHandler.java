/*
 * Adds retry after network failure to CommonHandler. Each failed send increments the session's
 * retryCount. While the count stays within retryMaxCount, the session goes back to the
 * RetryDelegate. After that, the parent's failure handling runs.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class CommonRetryHandler<R extends BaseReplyBean > extends CommonHandler<R> {

    protected final RetryDelegate retryDelegate;

    public CommonRetryHandler(final RawClient rawClient, final Class<R> replyBeanClass,
                              final  RetryDelegate retryDelegate) {
        // Passes an empty label and -65. NetworkOrStatusFailRetryHandler treats these as markers
        // meaning that the per-request opMsg and bizCommonErrCode hooks should be used.
        this(rawClient, replyBeanClass, "", -65, retryDelegate);
    }

    public CommonRetryHandler(final RawClient rawClient, final Class<R> replyBeanClass, final String opMsg,
            final int errCode, final RetryDelegate retryDelegate) {
        super(rawClient, replyBeanClass, opMsg, errCode);
        // The delegate is required, so construction fails at once instead of retries being
        // silently skipped later.
        if (retryDelegate == null){
            throw new IllegalArgumentException("retryDelegate can not be null.");
        }
        this.retryDelegate = retryDelegate;
    }

    @Override
    public void handleNetFailed(final PikeSession pikeSession, final SendException sendException) {
        // The count is incremented before the comparison. With retryMaxCount 2, the first and
        // second failures retry and the third reaches the parent.
        pikeSession.retryCount ++;
        if (pikeSession.retryCount <= pikeSession.retryMaxCount) {
            if (retryDelegate != null) {
                retryDelegate.retry(pikeSession);
            }
        } else {
            super.handleNetFailed(pikeSession, sendException);
        }
    }

}
