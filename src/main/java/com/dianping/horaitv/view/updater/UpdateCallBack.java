/*
 * Turns the result of a version check into UI. When an update is reported, it sets an optional
 * boolean callback to true, stores the version info, builds one UpdateView and hands it to the
 * update library for the download flow. Otherwise it reports false and shows a toast for checks
 * the user started. The Activity is held through a weak reference, so a result that arrives after
 * the Activity is gone or finishing is ignored.
 */
package com.dianping.horaitv.view.updater;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.dianping.horaitv.R;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdatePreferUtilsV2;

import java.lang.ref.WeakReference;

public class UpdateCallBack implements OnUpdateInfoCallBack {
    public boolean isUserCheck;
    private WeakReference<Activity> activityWeakRef;
    protected ValueCallback<Boolean> valueCallback;
    public UpdateView updateView;

    /**
     * Passes teardown on to the UpdateView, if one was created.
     */
    public void onDestory(){
        if (updateView != null){
            updateView.onDestroy();
        }
    }
    /**
     * Use this when the caller wants the outcome as a boolean; isUserCheck stays false, so no
     * toast is shown.
     */
    public UpdateCallBack(Activity activity, ValueCallback<Boolean> valueCallback) {
        this.activityWeakRef = new WeakReference<Activity>(activity);
        this.valueCallback = valueCallback;
    }

    public UpdateCallBack(Activity activity, boolean isUserCheck) {
        this.activityWeakRef = new WeakReference<Activity>(activity);
        this.isUserCheck = isUserCheck;
    }

    public void onUpdateInfoBack(VersionInfo updateInfo) {
        Activity activity = activityWeakRef.get();
        Log.e("EvaAppUpdater", " BuildConfig.DEBUG1:false");

        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.e("EvaAppUpdater", " BuildConfig.DEBUG2:false");

        // A null info and an info whose isUpdated is false both take the no-update branch.
        if (updateInfo != null && updateInfo.isUpdated) {
            Log.e("EvaAppUpdater", " BuildConfig.DEBUG4:false");
            if (this.valueCallback != null) {
                this.valueCallback.onReceiveValue(true);
            }
            UpdatePreferUtilsV2.getInstance(activity).storeUpdateInfo(updateInfo);
            // The view is built once and reused for later results on this callback, even when a
            // different VersionInfo arrives.
            if (null == updateView) {
                updateView = new UpdateView(activity, updateInfo);
            }
            Log.e("EvaAppUpdater", " BuildConfig.DEBUG5:false");
            // The update call receives the same VersionInfo that was just stored, together with
            // Const.MD5.
            UpdateManagerV2.getInstance(activity).updateWay(1)
                    .reportType("meituan_platform_update_horai_tv")
                    .registerViewListener(updateView)
                    .update(updateInfo, Const.MD5);
        } else {
            Log.e("EvaAppUpdater", " BuildConfig.DEBUG3:false");
            if (isUserCheck) {
                Toast.makeText(activity, activity.getResources().getString(R.string.now_is_latest), Toast.LENGTH_SHORT).show();
            }
            if (this.valueCallback != null) {
                this.valueCallback.onReceiveValue(false);
            }
        }
    }

}
