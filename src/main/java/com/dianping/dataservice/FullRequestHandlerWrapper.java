package com.dianping.dataservice;

/**
 * Base of the handlers the app writes: start and progress are optional, and buffered preload is
 * off unless a subclass turns it on.
 */
public abstract class FullRequestHandlerWrapper<T extends Request, R> implements FullRequestHandle<T, R> {
    protected final boolean singleThreadMode;

    public FullRequestHandlerWrapper() {
        this(false);
    }

    public FullRequestHandlerWrapper(boolean singleThreadMode) {
        this.singleThreadMode = singleThreadMode;
    }

    public boolean isBuffPreloadEnabled() {
        return false;
    }

    public void onBuffPreloadDataReceived(T request, R response) {
    }

    @Override
    public void onRequestStart(T req) {
    }

    @Override
    public void onRequestProgress(T req, int count, int total) {
    }
}
