/*
 * Base for callers that start a request: it holds the activity weakly, a listener for YodaResult
 * and the application context, and subclasses start work through createCall.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

abstract class BaseCaller {
    private static final String TAG = "BaseCaller";

    private WeakReference<FragmentActivity> mActivityRef = null;
    protected IRequestListener<YodaResult> yodaRequestCallback;
    private Context mApplicationContext;

    /**
     * With a null activity, both the reference and the application context stay null.
     */
    protected BaseCaller(FragmentActivity activity, IRequestListener<YodaResult> callback) {
        if (activity != null) {
            mApplicationContext = activity.getApplicationContext();
            mActivityRef = new WeakReference<>(activity);
        }
        this.yodaRequestCallback = callback;
    }

    protected FragmentActivity getActivity() {
        // Returns null when no activity was given, it has been collected, or ViewUtil reports it
        // finishing.
        return mActivityRef == null || ViewUtil.isActivityFinishing(mActivityRef.get()) ? null : mActivityRef.get();
    }

    public abstract void createCall(String requestCode);

    public void createCall(String requestCode, String extraData) {
        // no-op by default
    }
}
