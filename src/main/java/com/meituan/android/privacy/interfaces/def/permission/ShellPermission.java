/*
 * Singleton entry point that answers permission checks and requests from the permission
 * definitions held by the shared PermissionGuard. checkPermission maps a permission id to an
 * integer code based on the definition's system state, and checkPermissionAsync runs the same
 * check on a Jarvis executor. requestPermission hands off to PermissionResultFrg on API 23 and up,
 * passing this object along as the IPermissionRequest. Every result reaches the caller through
 * callCallback, which moves delivery onto the main thread for IPermissionMainCallback listeners.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacyModeChangedListener;
import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionResultFrg;
import com.sankuai.android.jarvis.Jarvis;

public class ShellPermission implements IPermissionGuard, IPermissionRequest {
    /**
     * Read once when the singleton is built, so it keeps whatever PermissionGuard.Instance.guard
     * held at that moment.
     */
    private final PermissionGuard guard = PermissionGuard.Instance.guard;

    private static volatile ShellPermission instance;

    //单例模式
    public static ShellPermission getInstance() {
        if (instance == null) {
            synchronized (ShellPermission.class) {
                if (instance == null) {
                    instance = new ShellPermission();
                }
            }
        }
        return instance;
    }

    private ShellPermission() {
    }

    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId) {
        /*permissionId检查*/
        guard.getContext(context);
        // An id the guard does not know yields -8 before any system query.
        AbstractPermission perm = guard.getPermission(permissionId);
        if (perm == null) {
            return -8;
        }

        //无对应系统权限
        if (perm.getAndroidPermissions() == null) {
            return 2;
        }

        //对于业务仅仅对系统权限检查
        if ("__checkOnly".equals(businessId)) {
            // The "__checkOnly" business id skips the rationale step and answers only granted
            // (-13) or not (-14), using isCacheMode false.
            return perm.isSysGranted(false) ? -13 : -14;
        }
        /*系统权限是否申请检查*/
        if (perm.isSysGranted(false)) {
            // Otherwise a granted permission gives 2; for example a MotionPermission on API 26
            // lands here, since below Q it counts as granted.
            return 2;
        }

        /*申请权限的返回*/
        return perm.sysShouldShowRequestPermissionRationale() ? -7 : -4;
    }

    @Override
    public void checkPermissionAsync(@Nullable final Context context, final String permissionId, final String businessId, @NonNull final IPermissionCallback callback) {
        // The check runs on a worker thread and its code is passed with extra -1; callCallback
        // then decides which thread invokes onResult.
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callCallback(businessId, permissionId, callback, checkPermission(context, permissionId, businessId), -1);
            }
        });
    }

    @Override
    public void requestPermission(@NonNull Activity activity, String permissionId, String businessId, IPermissionCallback callback) {
        guard.getContext(activity);
        AbstractPermission perm = guard.getPermission(permissionId);
        if (perm == null) {
            // Unknown ids are reported through the callback with -8, matching checkPermission, and
            // no request UI is started.
            callCallback(businessId, permissionId, callback, -8, -1);
            return;
        }

        dialogShowManager(activity, permissionId, businessId, callback, "sys");
    }

    @Override
    public void registerPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        guard.registerGrantListener(permissionId, callback);
    }

    @Override
    public void unregisterPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        guard.unRegisterGrantListener(permissionId, callback);
    }

    /**
     * Only IPermissionMainCallback instances are forced onto the main thread: on it they run
     * synchronously, and from other threads they are posted to guard.mMainHandler and run later.
     * Other callbacks run on the calling thread, e.g. a Jarvis worker for checkPermissionAsync.
     */
    private void callCallback(final String businessId, final String permissionId, @NonNull final IPermissionCallback callback, final int code, int extra) {
        //主线程回调类型需在主线程回调
        if (callback instanceof IPermissionMainCallback) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()){
                callback.onResult(permissionId, code);
            } else {
                guard.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(permissionId, code);
                    }
                });
            }
        } else {
            callback.onResult(permissionId, code);
        }
    }

    @Override
    public void dialogCallback(@Nullable Activity activity, String businessId, String permissionId, @NonNull IPermissionCallback callback, int code, int appCallCount) {
        // Routes a code back through callCallback, so main-thread callbacks get the same thread
        // handling as direct checks; appCallCount becomes the extra argument.
        callCallback(businessId, permissionId, callback, code, appCallCount);
    }

    /**
     * App系统权限弹窗管理
     *
     * @param activity
     * @param permissionId
     * @param businessId
     * @param callback
     * @param bulletinDialogTips
     */
    private void dialogShowManager(@NonNull Activity activity, String permissionId, String businessId, IPermissionCallback callback, String bulletinDialogTips) {
        // Runtime permissions exist only from API 23 (M), so below it the request is answered with
        // 2 at once and no fragment is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionResultFrg.start(activity, businessId, permissionId, callback, this);
        } else {
            callCallback(businessId, permissionId, callback, 2, 0);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(Fragment fragment, String[] permissions, int requestCode) {
        // Both fragment overloads delegate to the guard's system helper, which calls the
        // fragment's own requestPermissions, so the outcome arrives in that fragment's
        // onRequestPermissionsResult.
        guard.getSys().requestPermissions(fragment, permissions, requestCode);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(android.support.v4.app.Fragment fragment, String[] permissions, int requestCode) {
        guard.getSys().requestPermissions(fragment, permissions, requestCode);
    }

    @Override
    public boolean isPrivacyMode(@NonNull Context context) {

        return false;
    }

    @Override
    public void onRequestPermissionsResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onRequestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public boolean registerPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {
        return false;
    }

    @Override
    public void requestPermission(Activity activity, String[] permissions, int requestCode) {

    }

    @Override
    public void setPrivacyMode(@NonNull Context context, boolean privacyOn) {

    }

    @Override
    public void unregisterPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {

    }
}
