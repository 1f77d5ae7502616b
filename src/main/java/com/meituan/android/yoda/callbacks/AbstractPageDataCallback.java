/*
 * Request listener for YodaResult that also carries a request code and must supply the activity it
 * serves.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;

/**
 * The abstract class of page data callback.
 */

public abstract class AbstractPageDataCallback implements IRequestListener<YodaResult> {

    protected String requestCode;

    public abstract FragmentActivity getBusinessActivity();

    /**
     * Empty or null codes are ignored, so an earlier code is kept.
     */
    public void setRequestCode(String requestCode) {
        if (TextUtils.isEmpty(requestCode)) {
            return;
        }
        this.requestCode = requestCode;
    }
}
