/*
 * The host calls initialize before the page is created, because onCreate reads the request code
 * from the arguments set there and looks up the request's CallerPackage in Global. The listener,
 * status watcher, timeout handler and type are held only in fields set by initialize. Subclasses
 * supply the statistics id, the background, visibility handling, cleanup in recycle and the
 * reactions to each verify outcome.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.meituan.android.yoda.IYodaVerifyListener;
import com.meituan.android.yoda.config.verify.BusinessVerifyTimeoutHandler;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.BaseButton;

/**
 * A verification page: it knows its request, the request's data and verify type, and reports
 * its result to the host's listener.
 */
public abstract class BaseFragment extends Fragment {

    protected String mRequestCode;
    protected String mAction;
    protected CallerPackage mCallPackage;

    private IYodaVerifyListener mYodaVerifyListener;
    private IEventParamCallback<Integer> mStatusWatcher;
    private BusinessVerifyTimeoutHandler mVerifyTimeoutHandler;
    private int mType;

    public void initialize(Bundle arguments, IYodaVerifyListener yodaVerifyListener, IEventParamCallback<Integer> statusWatcher,
                           BusinessVerifyTimeoutHandler handler, int type) {
        // The framework keeps only the arguments when it recreates the page; the other fields set
        // here are not restored.
        setArguments(arguments);
        mYodaVerifyListener = yodaVerifyListener;
        mStatusWatcher = statusWatcher;
        mVerifyTimeoutHandler = handler;
        mType = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRequestCode = getArguments().getString("request_code");
        }
        // This is null when there are no arguments, no request code, or no such request in Global,
        // and subclasses must allow for that.
        mCallPackage = Global.query(mRequestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A background of 0 keeps whatever background the layout set.
        if (getBackground() != 0) {
            view.setBackgroundResource(getBackground());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwarded only while a view exists, so onVisibleChanged never runs before the view is
        // created or after it is gone.
        if (getView() != null) {
            onVisibleChanged(!hidden);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recycle runs after the framework's onDestroy.
        recycle();
    }

    public int getType() {
        return mType;
    }

    protected IYodaVerifyListener getYodaVerifyHandler() {
        return mYodaVerifyListener;
    }

    /**
     * Ties a button to this page for the statistics of its views.
     */
    protected void viewBindData(BaseButton button, String bid) {
        button.setBid(bid).setCid(getCid());
    }

    /**
     * The "choose another verify type" button; pages that offer one bind it here.
     */
    protected View processChooseOtherTypeView(@NonNull View view, @IdRes int id, String bid, IEventCallback callback) {
        // By default this returns null and binds nothing.
        return null;
    }

    /**
     * getCid and recycle are package-private abstract methods, so only subclasses in this package
     * can implement them.
     */
    abstract String getCid();

    abstract void recycle();

    protected abstract void onVisibleChanged(boolean visible);

    protected abstract int getBackground();

    protected abstract void onNextVerify(String requestCode, int type, @Nullable Bundle extras);

    protected abstract void onVerifyListSwitch(String requestCode, int type, @Nullable Bundle extras);

    protected abstract void onVerifySuccess(String requestCode, String result);

    protected abstract void onVerifyError(String requestCode, Error error);

    protected abstract void onProtectedVerify(String requestCode);

    protected abstract void onVerifyCancel(String requestCode);
}
