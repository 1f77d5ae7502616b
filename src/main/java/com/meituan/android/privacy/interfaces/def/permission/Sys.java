package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.meituan.android.privacy.interfaces.PermissionGuard;

/**
 * Wraps system permission checks and requests, caching granted permissions in the guard's
 * hasSysPermissions.
 */
public class Sys extends Instance {
    /**
     * True only on API 23–25 (M to before O); only then are stored grant results used.
     */
    public static final boolean VERSION_ENABLE = Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    // 假的Activity实例, 用于支持工作线程下调用{@link shouldShowRequestPermissionRationale}
    private volatile FakeActivity mFakeActivity;

    @Keep
    public Sys(@NonNull Context context, @NonNull PermissionGuard guard) {
        super(context, guard);
    }


    public boolean isGranted(boolean isCache, String permission){
        return checkPermissions(isCache,permission);
    }

    public boolean isDenied(boolean isCache, String permission){
        return !checkPermissions(isCache,permission);
    }

    /**
     * 判断是否有权限
     * @param permissions 需要检查的权限
     * @return true can use permission false rejected
     */
    public boolean checkPermissions(boolean isCache, @NonNull String... permissions) {
        // An empty or null list is a caller error, not a denial.
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("permissions cannot be empty");
        }
        // Below M permissions are granted at install time, so true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("Sys", "hasPermissions: API version < M, returning true by default");
            return true;
        }
        // Cache mode reads results stored by PermissionUtils and treats a missing entry as not
        // granted.
        if (VERSION_ENABLE && isCache) {
            for (String permission : permissions) {
                if (!PermissionGuard.Instance.guard.hasSysPermissions.contains(permission)) {
                    if (CIPStorageCenterHelper.getInstance(mContext).mCenter.getBoolean(permission, false)){
                        PermissionGuard.Instance.guard.hasSysPermissions.add(permission);
                    }else {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Outside cache mode, or outside API 23–25, each permission not yet known as granted
            // is checked with the system.
            for (String permission : permissions) {
                if (!PermissionGuard.Instance.guard.hasSysPermissions.contains(permission)) {
                    if (ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                        PermissionGuard.Instance.guard.hasSysPermissions.add(permission);
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /**
     * Checks whether the app should show the rationale for requesting the specified {@code permission} or not.<br/>
     * An app should include some explanation to the user as to why this permission is required only if the user
     * denies the request the first time, as per the official android guidelines.
     * <a href="https://developer.android.com/training/permissions/requesting.html#explain">Official Android Guidelines</a><br/>
     * This method also returns true in the case that the user has previously denied the same permission before & selected
     * {@code Never show again} option while denying.<br/>
     * For more info, refer <a href="https://developer.android.com/training/permissions/requesting.html#perm-check">Requesting Permissions At Run Time</a><br/>
     * @param permission the name of the permission as declared in AndroidManifest.xml
     * @return true if the app should show rationale, false for the other cases
     */
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Returns false until updateFakeActivity has run.
        if (mFakeActivity == null) {
            return false;
        }
        try {
            return ActivityCompat.shouldShowRequestPermissionRationale(mFakeActivity, permission);
        } catch (Throwable t) {
            t.printStackTrace();
            // After a failure the fake activity is dropped, so calls return false until
            // updateFakeActivity runs again.
            mFakeActivity = null;
        }
        return false;
    }

    /**
     * 申请当前App权限，来自于系统的权限申请界面
     * @param activity
     * @param permissions 需要申请的系统权限
     * @param requestCode 请求码
     */
    public void requestPermissions(@NonNull final Activity activity, @NonNull final String[] permissions, @IntRange(from = 0) final int requestCode) {
        ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull final Fragment fragment, @NonNull final String[] permissions, @IntRange(from = 0) final int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull final android.support.v4.app.Fragment fragment, @NonNull final String[] permissions, @IntRange(from = 0) final int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Must run on the main thread; does nothing once a fake activity exists.
     */
    @MainThread
    public void updateFakeActivity() {
        if (mFakeActivity == null) {
            // 构造假的Activity
            Context context = mContext != null ? mContext : new FakeActivity(mGuard.getContext(null));
            if (context == null) {
                return;
            }
            mFakeActivity = new FakeActivity(context);
        }
    }
}
