/*
 * Builds daemon threads named by the prefix plus a counter starting at 1, such as NGNoneThread-1,
 * each at the factory's priority.
 */
package com.sankuai.ng.common.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按前缀命名的守护线程
 */
class NGThreadFactory implements ThreadFactory {
    /**
     * 已关闭的线程池用它造临时 worker
     */
    static final NGThreadFactory NONE = new NGThreadFactory("NGNoneThread-");

    private final String prefix;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    NGThreadFactory(String prefix) {
        this(prefix, Thread.NORM_PRIORITY);
    }

    NGThreadFactory(String prefix, int priority) {
        this.prefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet keeps the numbers unique even when threads call it concurrently.
        Thread thread = new Thread(r, prefix + count.incrementAndGet());
        thread.setPriority(priority);
        // Daemon threads do not keep the JVM running.
        thread.setDaemon(true);
        return thread;
    }
}
