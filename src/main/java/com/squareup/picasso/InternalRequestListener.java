/*
 * Fans one image request's load callbacks out to several observers. Each callback first notifies
 * the optional mtPicassoRequestListener, which gets the target's View, or null when the target is
 * not a ViewTarget. It then notifies the optional crash-report listener and the static
 * Picasso.RequestMonitorDispatcher. Last, it asks the optional requestListener, whose boolean
 * becomes the result, with false when none is set.
 */
package com.squareup.picasso;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;

class InternalRequestListener<T, R> implements com.bumptech.glide.request.RequestListener<T, R> {

    private MtPicassoRequestListener<T, R> mtPicassoRequestListener;
    private RequestListener<T, R> requestListener;
    private String name;
    private com.bumptech.glide.request.RequestListener<T, R> crashReportRequestLister;

    /**
     * requestListener is not taken here; it stays null, and both callbacks return false, until
     * setRequestListener is called.
     */
    InternalRequestListener(MtPicassoRequestListener<T, R> mtPicassoRequestListener,
            String name,
            com.bumptech.glide.request.RequestListener<T, R> crashReportRequestLister) {
        this.mtPicassoRequestListener = mtPicassoRequestListener;
        this.name = name;
        this.crashReportRequestLister = crashReportRequestLister;
    }

    void setRequestListener(RequestListener<T, R> requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public boolean onException(Exception e, T model, com.bumptech.glide.request.target.Target<R> target,
            boolean isFirstResource) {

        if (mtPicassoRequestListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            // Only the failure path passes name along with the view.
            mtPicassoRequestListener.onException(e, model, view, name, isFirstResource);
        }
        if (crashReportRequestLister != null) {
            crashReportRequestLister.onException(e, model, target, isFirstResource);
        }
        // The dispatcher is called on every callback, even when both optional listeners are null.
        Picasso.RequestMonitorDispatcher.onException(e, model, target, isFirstResource);
        if (requestListener != null) {
            // Only this listener's answer reaches the loader; the earlier listeners' return values
            // are ignored.
            return requestListener.onException(e, model, isFirstResource);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model,
            com.bumptech.glide.request.target.Target<R> target, boolean isFromMemoryCache,
            boolean isFirstResource) {
        if (mtPicassoRequestListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtPicassoRequestListener.onResourceReady(resource, model, view, isFromMemoryCache, isFirstResource);
        }
        if (crashReportRequestLister != null) {
            crashReportRequestLister
                    .onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        }
        // Same order as onException: the monitor hears the result before requestListener can
        // decide the return value.
        Picasso.RequestMonitorDispatcher
                .onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        if (requestListener != null) {
            return requestListener.onResourceReady(resource, model, isFromMemoryCache, isFirstResource);
        }
        return false;
    }
}
