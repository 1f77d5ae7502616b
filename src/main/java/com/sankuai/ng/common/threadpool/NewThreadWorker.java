/*
 * A scheduled executor with a core pool of one thread, built from the given thread factory;
 * removeOnCancel decides whether cancelled tasks leave its work queue at once.
 */
package com.sankuai.ng.common.threadpool;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * 单线程的定时执行器, 调度器的工作单元
 */
class NewThreadWorker extends ScheduledThreadPoolExecutor {

    /**
     * @param removeOnCancel 取消的定时任务是否立即移出队列
     */
    NewThreadWorker(ThreadFactory threadFactory, boolean removeOnCancel) {
        super(1, threadFactory);
        setRemoveOnCancelPolicy(removeOnCancel);
    }
}
