/*
 * Scheduler that is itself one NewThreadWorker whose threads get the NGNewThread- name prefix, so
 * each instance has its own worker.
 */
package com.sankuai.ng.common.threadpool;

import java.util.concurrent.ThreadFactory;

class NewThreadScheduler extends NewThreadWorker {

    private static final String NEW_THREAD_PREFIX = "NGNewThread-";
    private static final ThreadFactory threadFactory = new NGThreadFactory(NEW_THREAD_PREFIX);

    public NewThreadScheduler() {
        super(threadFactory, true);
    }
}
