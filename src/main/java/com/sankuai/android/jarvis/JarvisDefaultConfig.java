package com.sankuai.android.jarvis;

/**
 * Default JarvisConfig values; only the two main pool sizes come from JarvisConstant.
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
        return 10;
    }

    @Override
    protected long keepAliveTime() {
        return 10;
    }

    @Override
    protected int scheduleCorePoolSize() {
        return 1;
    }

    @Override
    protected long threadStackSize() {
        // Zero lets the JVM choose the stack size if passed to a Thread constructor.
        return 0;
    }

    @Override
    protected int workQueueCapacity() {
        return 10;
    }
}
