package com.squareup.picasso;

/**
 * Forwards every call to the wrapped request without null checks, so the request must be non-null.
 */
public final class RequestProxy implements com.bumptech.glide.request.Request {
    private com.bumptech.glide.request.Request request;

    public RequestProxy(com.bumptech.glide.request.Request request) {
        this.request = request;
    }

    @Override
    public void begin() {
        request.begin();
    }

    public void pause() {
        request.pause();
    }

    @Override
    public void clear() {
        request.clear();
    }

    public boolean isPaused() {
        return request.isPaused();
    }

    @Override
    public boolean isRunning() {
        return request.isRunning();
    }

    @Override
    public boolean isComplete() {
        return request.isComplete();
    }

    @Override
    public boolean isResourceSet() {
        return request.isResourceSet();
    }

    public boolean isCancelled() {
        return request.isCancelled();
    }

    @Override
    public boolean isFailed() {
        return request.isFailed();
    }

    @Override
    public void recycle() {
        request.recycle();
    }

    /**
     * Package-private access to the wrapped request for code in this package.
     */
    com.bumptech.glide.request.Request getRequest() {
        return request;
    }
}
