package com.dianping.sdk.pike.packet;

/**
 * 回复的消息基类
 */
public abstract class BaseReplyBean extends BaseBean {
    protected static final String TAG = "ReplyBean";

    /**
     * By default every reply is ok and never retried unless a subclass overrides.
     */
    public boolean isStatusOk() {
        return true;
    }

    public void onFinish() {
    }

    public boolean isNeedRetry() {
        return false;
    }
}
