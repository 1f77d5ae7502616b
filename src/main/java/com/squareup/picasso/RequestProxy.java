/*
 * Wraps a loader Request and forwards each call to the wrapped request. Pausing and cancelling
 * have no state of their own. pause() clears the request, and isPaused() and isCancelled() both
 * return isCleared(). A paused request therefore looks the same as a cancelled or cleared one.
 */
package com.squareup.picasso;

public final class RequestProxy implements com.bumptech.glide.request.Request {
    /**
     * Never null-checked; every method dereferences it, so the constructor must receive a non-null
     * request.
     */
    private com.bumptech.glide.request.Request request;

    public RequestProxy(com.bumptech.glide.request.Request request) {
        this.request = request;
    }

    @Override
    public void begin() {
        request.begin();
    }

    // Glide 4 pauses a request by clearing it.
    public void pause() {
        request.clear();
    }

    @Override
    public void clear() {
        request.clear();
    }

    public boolean isPaused() {
        return request.isCleared();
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
        return request.isCleared();
    }

    @Override
    public boolean isCleared() {
        return request.isCleared();
    }

    @Override
    public boolean isEquivalentTo(com.bumptech.glide.request.Request other) {
        // Unwraps another proxy before comparing, so two proxies over equivalent requests count as
        // equivalent; other requests are passed through unchanged.
        return request.isEquivalentTo(other instanceof RequestProxy ? ((RequestProxy) other).request : other);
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
     * Package-private, so only package code reaches the wrapped request directly.
     */
    com.bumptech.glide.request.Request getRequest() {
        return request;
    }
}
