package com.sankuai.ng.common.log.elog.handler;

/**
 * One message loop a thread: prepare() gives the calling thread its queue, loop() hands each
 * message to its handler until the thread is interrupted.
 */
public class Looper {
    private static final ThreadLocal<Looper> sThreadLocal = new ThreadLocal<>();

    final MessageQueue queue = new MessageQueue();

    public static void prepare() {
        if (sThreadLocal.get() != null) {
            throw new RuntimeException("Only one Looper may be created per thread");
        }
        sThreadLocal.set(new Looper());
    }

    public static Looper myLooper() {
        return sThreadLocal.get();
    }

    public static void loop() {
        Looper looper = myLooper();
        if (looper == null) {
            throw new RuntimeException("No Looper; Looper.prepare() wasn't called on this thread.");
        }
        while (true) {
            Message message = looper.queue.next();
            if (message == null) {
                return;
            }
            message.target.handleMessage(message);
        }
    }
}
