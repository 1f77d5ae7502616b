package com.sankuai.ng.common.log.elog.handler;

/**
 * Sends messages to the queue of the thread that created it; that thread's {@link Looper}
 * calls handleMessage for each.
 */
public class Handler {
    private final Looper mLooper;

    public Handler() {
        mLooper = Looper.myLooper();
        if (mLooper == null) {
            throw new RuntimeException("Can't create handler inside thread that has not called Looper.prepare()");
        }
    }

    public void sendMessage(Message message) {
        message.target = this;
        message.markSent();
        mLooper.queue.enqueue(message);
    }

    public void handleMessage(Message msg) {
    }
}
