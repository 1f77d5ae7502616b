/*
 * Shows a verification page as a fragment. Each confirm call gives the shared FragmentManager a
 * wrapper creator whose tag and type come from the wrapped BaseFragment creator, and whose
 * fragment is built only when the wrapper's getTarget is called. Building goes through instance,
 * which takes a fresh fragment from the creator, writes the request codes into a bundle kept on
 * this object and initializes the fragment with the listeners. The same bundle is reused by every
 * instance call, so values put there persist from one call to the next.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.IYodaVerifyListener;
import com.meituan.android.yoda.config.verify.BusinessVerifyTimeoutHandler;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.monitor.report.CommonReport;
import com.meituan.android.yoda.util.FragmentManager;

class FragmentConfirm implements IConfirm {

    /**
     * Supplies the BaseFragment for each build and the tag and type that every method here
     * reports.
     */
    private ICreator<BaseFragment> mCreator;
    /**
     * Arguments handed to each built fragment; a bundle given to the constructor is written into
     * directly, and a null one is replaced by a new Bundle on first use.
     */
    private Bundle mBundle;

    FragmentConfirm(@NonNull ICreator<BaseFragment> creator) {
        // With no arguments bundle, the first instance call creates one.
        this(creator, null);
    }

    FragmentConfirm(@NonNull ICreator<BaseFragment> creator, @Nullable Bundle arguments) {
        this.mCreator = creator;
        this.mBundle = arguments;
    }

    @Override
    public void confirm(final int biz,
                        final String requestCode,
                        FragmentActivity fragmentActivity,
                        int containerId,
                        final IYodaVerifyListener activityYodaProxyListener,
                        final IEventParamCallback<Integer> statusWatcher,
                        final BusinessVerifyTimeoutHandler handler) {
        FragmentManager.singleInstance().show(fragmentActivity, containerId, new ICreator<Fragment>() {
            @Override
            public Fragment getTarget() {
                // The biz value given to the fragment is the creator's type, not the biz argument
                // of confirm.
                return instance(requestCode, activityYodaProxyListener, statusWatcher, handler, mCreator.getType());
            }

            @Override
            public String getTag() {
                return mCreator.getTag();
            }

            @Override
            public int getType() {
                return mCreator.getType();
            }
        });
    }

    @Override
    public void confirm(final int biz,
                        final String preRequestCode,
                        final String requestCode,
                        FragmentActivity fragmentActivity,
                        int containerId,
                        final IYodaVerifyListener activityYodaProxyListener,
                        final IEventParamCallback<Integer> statusWatcher) {
        // create fragment by ICreator
        // start FragmentManager
        CommonReport.reportPageLaunch("yoda_page_launch", 0L, mCreator != null ? mCreator.getType() : - 1, requestCode);
        // Same wrapper as the other confirm, but without a timeout handler and with the previous
        // request code also passed on.
        FragmentManager.singleInstance().show(fragmentActivity, containerId, new ICreator<Fragment>() {
            @Override
            public Fragment getTarget() {
                return instance(preRequestCode, requestCode, activityYodaProxyListener, statusWatcher, mCreator.getType());
            }

            @Override
            public String getTag() {
                return mCreator.getTag();
            }

            @Override
            public int getType() {
                return mCreator.getType();
            }
        });
    }

    @Override
    public Fragment instance(String requestCode,
                             IYodaVerifyListener activityYodaProxyListener,
                             IEventParamCallback<Integer> statusWatcher,
                             BusinessVerifyTimeoutHandler handler,
                             int biz) {
        BaseFragment fragment = mCreator.getTarget();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // Overwrites any request code left from an earlier call, while a pre_request_code written
        // by an earlier two-code call stays in the bundle.
        mBundle.putString("request_code", requestCode);
        fragment.initialize(mBundle, activityYodaProxyListener, statusWatcher, handler, biz);
        return fragment;
    }

    @Override
    public Fragment instance(String preRequestCode,
                             String requestCode,
                             IYodaVerifyListener activityYodaProxyListener,
                             IEventParamCallback<Integer> statusWatcher,
                             int biz) {
        BaseFragment fragment = mCreator.getTarget();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("request_code", requestCode);
        mBundle.putString("pre_request_code", preRequestCode);
        // This path carries no business timeout handler, so initialize receives null for it.
        fragment.initialize(mBundle, activityYodaProxyListener, statusWatcher, null, biz);
        return fragment;
    }

    @Override
    public String getTag() {
        return mCreator.getTag();
    }

    @Override
    public int getType() {
        return mCreator.getType();
    }

}
