/*
 * Default pool settings, executor name prefixes and statistics thresholds shared inside the Jarvis
 * package.
 */
package com.sankuai.android.jarvis;

interface JarvisConstant {
    int THREAD_STACK_SIZE = 0;
    int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamped to the range 8..32. For example, 4 CPUs give min(7, 32) = 7, which is raised to 8; 8
     * CPUs give 15; 20 CPUs give min(39, 32) = 32.
     */
    int CORE_POOL_SIZE = Math.max(8, Math.min(CPU_COUNT * 2 - 1, 32));
    int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    int DEFAULT_MAX_KEEP_ALIVE_TIME = 60;
    int BU_MAXIMUM_POOL_SIZE = 10;
    int WORK_QUEUE_CAPACITY = 10;
    String PREFIX_THREAD_POOL_EXECUTOR = "J";
    String PREFIX_SCHEDULED_THREAD_POOL_EXECUTOR = "S";
    int SCHEDULE_CORE_POOL_SIZE = 1;
    int KEEP_ALIVE_SECONDS = 10;

    /*
    统计
     */
    int STATISTICS_BU_QUEUE_TASK_SIZE_GREATER_THAN_100 = 100;
    int STATISTICS_BU_QUEUE_TASK_SIZE_GREATER_THAN_200 = 200;
    int STATISTICS_JARVIS_QUEUE_TASK_SIZE_GREATER_THAN_500 = 500;
    int STATISTICS_INSTANT_TASK_COUNT = 300;
    int STATISTICS_INSTANT_TASK_TIME = 5000;
    int STATISTICS_TASK_LOOP_TIME = 120;
    int STATISTICS_TASK_COST_TIME_GREATER_THAN = 20000;
}
