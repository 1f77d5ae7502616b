/*
 * Starts a page-data request: createCall stores the request code on the listener, then hands both
 * to NetworkHelper, which reports back through that listener.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

/**
 * The class use for page data.
 */
public final class PageDataCaller extends BaseCaller {

    private static final String TAG = "PageDataCaller";

    private PageDataCaller(FragmentActivity activity, @NonNull IRequestListener<YodaResult> callback) {
        super(activity, callback);
    }

    /**
     * The private constructor makes this factory the only way in; each call returns a new caller.
     */
    public static PageDataCaller instance(FragmentActivity activity, @NonNull IRequestListener<YodaResult> callback) {
        return new PageDataCaller(activity, callback);
    }

    @Override
    public void createCall(String requestCode) {
        // Other listener types get no request; an empty code is still sent but not stored.
        if (yodaRequestCallback instanceof AbstractPageDataCallback) {
            ((AbstractPageDataCallback) yodaRequestCallback).setRequestCode(requestCode);
            NetworkHelper.instance().getPageData(requestCode, yodaRequestCallback);
        }
    }
}
