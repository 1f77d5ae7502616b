package com.sankuai.android.jarvis;

/**
 * Default JarvisConfig values, all taken from JarvisConstant.
 */
public class JarvisDefaultConfig extends JarvisConfig {

    @Override
    protected int corePoolSize() {
        return JarvisConstant.CORE_POOL_SIZE;
    }

    @Override
    protected int maximumPoolSize() {
        return JarvisConstant.MAXIMUM_POOL_SIZE;
    }

    @Override
    protected int buMaximumPoolSize() {
        return JarvisConstant.BU_MAXIMUM_POOL_SIZE;
    }

    @Override
    protected long keepAliveTime() {
        return JarvisConstant.KEEP_ALIVE_SECONDS;
    }

    @Override
    protected int scheduleCorePoolSize() {
        return JarvisConstant.SCHEDULE_CORE_POOL_SIZE;
    }

    @Override
    protected long threadStackSize() {
        // THREAD_STACK_SIZE is zero, which lets the JVM choose the stack size if passed to a Thread
        // constructor.
        return JarvisConstant.THREAD_STACK_SIZE;
    }

    @Override
    protected int workQueueCapacity() {
        return JarvisConstant.WORK_QUEUE_CAPACITY;
    }
}
