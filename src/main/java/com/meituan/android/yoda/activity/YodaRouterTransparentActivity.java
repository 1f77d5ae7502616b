/*
 * onCreate sets up Utils and the network helper, then has PageDataCaller request the page data,
 * and both callbacks move their work to the UI thread. An error is kept in mError and shown in the
 * container, and the back key later turns it into the reported result. finishWith sends the result
 * broadcast at most once per activity and always finishes. The static listener list is shared by
 * every instance and holds its listeners only weakly.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.AbstractPageDataCallback;
import com.meituan.android.yoda.callbacks.PageDataCaller;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.YodaSchemeUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opened by a verification link (its "requestCode" parameter). It asks the server for the
 * request's page data; when that fails the error is shown, and leaving the screen reports it.
 * The result goes out as the YodaSchemeUtil broadcast: errorCode 1 success, 0 cancel, -1 error
 * (with "error"), -2 internal error.
 */
public class YodaRouterTransparentActivity extends FragmentActivity {
    private static final String TAG = "YodaRouter";

    /**
     * Weak references let a listener be collected once nothing else holds it, so readers must skip
     * entries whose get() returns null; the copy-on-write list lets them iterate while others
     * register or clear.
     */
    private static final List<WeakReference<YodaResponseListener>> sYodaListenerList = new CopyOnWriteArrayList<>();

    private String mRequestCode;
    private Error mError;
    private boolean mReported;

    /**
     * A null listener is ignored; registering the same listener twice adds two entries.
     */
    public static void registerYodaListener(YodaResponseListener listener) {
        if (listener != null) {
            sYodaListenerList.add(new WeakReference<>(listener));
        }
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it affect every user.
     */
    public static List<WeakReference<YodaResponseListener>> getYodaListenerList() {
        return sYodaListenerList;
    }

    public static void cleanYodaListenerList() {
        sYodaListenerList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yoda_activity_router);
        Uri data = getIntent().getData();
        // With no intent data or no requestCode parameter, mRequestCode is null and is still
        // passed to createCall.
        mRequestCode = data == null ? null : data.getQueryParameter("requestCode");
        LogTracker.trace(TAG, "onCreate, requestCode = " + mRequestCode, true);
        Utils.init(this);
        NetworkHelper.instance().init(this);
        PageDataCaller.instance(this, new AbstractPageDataCallback() {
            @Override
            public FragmentActivity getBusinessActivity() {
                return YodaRouterTransparentActivity.this;
            }

            // Any successful answer ends the screen at once with -2; the result data is not read.
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                // No verify page of this build can take the request.
                runOnUiThread(() -> finishWith(-2, null));
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                // runOnUiThread runs the code at once when already on the main thread and posts it
                // there otherwise, so the fragment is shown on the UI thread whichever thread
                // delivers the error.
                runOnUiThread(() -> showError(error));
            }
        }).createCall(mRequestCode);
    }

    private void showError(final Error error) {
        // If the screen is already finishing, for example after back was pressed before the answer
        // came, the error is neither stored nor shown.
        if (isFinishing()) {
            return;
        }
        // Stored before the fragment is shown, so a back press from now on reports -1 with this
        // error.
        mError = error;
        // The message is handed over statically because the creator below builds the fragment with
        // no arguments.
        InfoErrorFragment.setError(error.message);
        FragmentManager.singleInstance().show(this, R.id.yoda_router_container, new ICreator<Fragment>() {
            @Override
            public Fragment getTarget() {
                return new InfoErrorFragment();
            }

            @Override
            public String getTag() {
                return InfoErrorFragment.class.getSimpleName();
            }

            @Override
            public int getType() {
                return 0;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With an error on show the report is -1 with that error, otherwise 0 as a cancel.
        if (mError != null) {
            finishWith(-1, mError);
        } else {
            finishWith(0, null);
        }
    }

    private void finishWith(int errorCode, Error error) {
        // mReported turns a second call, such as back pressed after the -2 finish, into a plain
        // finish with no second broadcast.
        if (!mReported) {
            mReported = true;
            Intent result = new Intent(YodaSchemeUtil.BROADCAST_ACTION);
            // Setting the package keeps the broadcast within this app's own package.
            result.setPackage(getPackageName());
            result.putExtra("errorCode", errorCode);
            if (error != null) {
                result.putExtra("error", error);
            }
            sendBroadcast(result);
        }
        finish();
    }
}
