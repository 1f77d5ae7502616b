package com.dianping.sdk.pike.packet;

/**
 * 发送的消息基类
 */
public abstract class BaseSendBean extends BaseBean {
    protected String requestId;
    protected static final String TAG = "SendBean";

    public void onSendRetry() {
    }


    /**
     * Keeps the request id for later callbacks; overrides should call super to keep it.
     */
    public void onSendStart(String requestId) {
        this.requestId = requestId;
    }

    public String monitorCommand() {
        return "";
    }

    public void onSendSuccess(long cost) {
    }

    public void onSendFailed(int errorCode, long cost) {
    }
}
