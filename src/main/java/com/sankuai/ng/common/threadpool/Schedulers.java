/*
 * Static entry points that build a new scheduler on every call. Instances from computation, io and
 * serialThread share class-wide pools, so shutting one down shuts down that pool for all of them
 * until another constructor installs a fresh one. serialNewThread and newThread instances each
 * hold their own worker.
 */
package com.sankuai.ng.common.threadpool;

import java.util.concurrent.ScheduledExecutorService;

public final class Schedulers {

    // 该调度器【计算UI线程】的实现like类Executors的newFixedThreadPool(N)，N<=当前手机CPU核数
    // 因此内部任务分发时会自动分配到不同的核心进行处理
    public static final ScheduledExecutorService computation() {
        return new ComputationScheduler();
    }

    // 该调度器【获取IO资源】适合一次性创建大量轻量级工作线程，也适合做不依赖CPU的任务，内部线程池实现like类Executors的newCachedThreadPool(60L)
    // 因此内部任务分发时会自动根据实际情况自动扩展或收缩线程数量，最大线程数<=当前手机CPU核数*2+1
    public static final ScheduledExecutorService io() {
        return new IOScheduler();
    }

    // 该调度器【串行线程执行任务UI串行】内部线程池实现like类Executors的newFixedThreadPool(1)，固定一个线程不变
    // 保证所有派遣到该调度器的任务，都能在同一线程中顺序执行
    public static final ScheduledExecutorService serialThread(){
        return new SerialScheduler();
    }

    // 该调度器【线程执行任务UI串行】与前面的区别在于：每个调度器实例都有自己独立的线程，任务在该线程中顺序执行
    public static final ScheduledExecutorService serialNewThread(){
        return new SerialNewThreadScheduler();
    }

    // 该调度器【启动线程执行任务UI并行】会为任务新启动一个线程执行
    public static final ScheduledExecutorService newThread(){
        return new NewThreadScheduler();
    }



}
