// Stand-in for the crash SDK's recovery settings (com.dianping.core.CatchRecoverConfig): whether a
// crashed page is reopened, from which threads and app states, and what to open (a schema or a class).
package com.dianping.core;

public class CatchRecoverConfig {
    private boolean autoRecover;
    private boolean recoverInSubThread;
    private boolean recoverInBackground;
    private String recoverSchema;
    private Class<?> recoverClazz;

    public CatchRecoverConfig(boolean autoRecover, boolean recoverInSubThread, boolean recoverInBackground,
                              String recoverSchema, Class<?> recoverClazz) {
        this.autoRecover = autoRecover;
        this.recoverInSubThread = recoverInSubThread;
        this.recoverInBackground = recoverInBackground;
        this.recoverSchema = recoverSchema;
        this.recoverClazz = recoverClazz;
    }

    public boolean isAutoRecover() {
        return autoRecover;
    }

    public boolean isRecoverInSubThread() {
        return recoverInSubThread;
    }

    public boolean isRecoverInBackground() {
        return recoverInBackground;
    }

    public String getRecoverSchema() {
        return recoverSchema;
    }

    public Class<?> getRecoverClazz() {
        return recoverClazz;
    }
}
