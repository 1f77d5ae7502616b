/*
 * Settings source passed to Jarvis.init: subclasses must supply pool sizes, keep-alive, queue
 * capacity, stack size and schedule pool size. Enabling defaults to true, the reporter to null and
 * debug to false.
 */
package com.sankuai.android.jarvis;

public abstract class JarvisConfig {

    protected boolean isEnableJarvis() {
        return true;
    }

    protected abstract int corePoolSize();

    protected abstract int maximumPoolSize();

    protected abstract int buMaximumPoolSize();

    protected abstract long keepAliveTime();

    protected abstract int workQueueCapacity();

    protected abstract long threadStackSize();

    protected abstract int scheduleCorePoolSize();

    protected IJarvisReporter jarvisReporter() {
        return null;
    }

    protected boolean debug() {
        return false;
    }

}
