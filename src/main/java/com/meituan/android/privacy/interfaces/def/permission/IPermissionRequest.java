package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;

import com.meituan.android.privacy.interfaces.IPermissionCallback;

/**
 * Hooks for requesting system permissions and receiving their results through this library rather
 * than directly.
 */
public interface IPermissionRequest {

    /**
     * @param activity
     * 重定义的requestPermission
     * @param permissions 需要申请系统的权限
     * @param requestCode 请求码
     */
    void requestPermission(Activity activity, String[] permissions, int requestCode);

    /**
     * @param fragment
     * 重定义的requestPermission
     * @param permissions 需要申请系统的权限
     * @param requestCode 请求码
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    void requestPermission(Fragment fragment, String[] permissions, int requestCode);

    /**
     * @param fragment
     * 重定义的requestPermission
     * @param permissions 需要申请系统的权限
     * @param requestCode 请求码
     */
    void requestPermission(android.support.v4.app.Fragment fragment, String[] permissions, int requestCode);

    /**
     * @param fragment
     * 重定义onRequestPermissionsResult
     * @param requestCode  请求码
     * @param permissions  需要申请系统的权限数组
     * @param grantResults 需要申请系统的授权结果
     */
    void onRequestPermissionsResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * @param fragment
     * 重定义onRequestPermissionsResult
     * @param requestCode  请求码
     * @param permissions  需要申请系统的权限数组
     * @param grantResults 需要申请系统的授权结果
     */
    void onRequestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * Delivers the result of a permission dialog to the caller's callback. The activity may be
     * null, and appCallCount is passed on as the callback's extra value.
     */
    @UiThread
    void dialogCallback(@Nullable Activity activity, String businessId, String permissionId,
                        @NonNull IPermissionCallback callback, int code, int appCallCount);
}
