/*
 * Base for one named permission: it holds the guard, a fixed name and description, and mutable
 * registration, dialog and super-permission names that the chained with* setters fill in after
 * construction. Subclasses decide how the system grant state, the rationale check and the Android
 * permission list are obtained.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public abstract class AbstractPermission {

    @NonNull
    protected final PermissionGuard mGuard;
    /**
     * 权限名称
     */
    @NonNull
    protected final String mName;
    /**
     * 权限描述
     */
    @NonNull
    private final String mDesc;

    /**
     * 未注册时是否拒绝
     */
    protected boolean mRejectWhenNotRegisted = true;

    /**
     * 用来判断当前权限是否已经注册
     */
    protected String mRegisteredName;
    /**
     * 权限对应的展示的权限名
     */
    protected String mAppDialogPermission;
    /**
     * 超级权限名称
     */
    protected String mSuperPermissionName;

    public String getRegisteredName() {
        return mRegisteredName;
    }

    public String getRegisteredSuperPermissionName() {
        return mSuperPermissionName;
    }

    /**
     * Reads the same field as getRegisteredSuperPermissionName; both return whatever
     * withSuperPermission last set, or null if it was never called.
     */
    public String getDialogSuperPermissionName() {
        return mSuperPermissionName;
    }

    public boolean isRejectWhenNotRegister() {
        return mRejectWhenNotRegisted;
    }

    public String getAppDialogPermissionId() {
        return mAppDialogPermission;
    }

    /**
     * Each with* setter returns this so calls can be chained straight after the constructor, e.g.
     * new NormalPermission(...).withRegisterName(a).withDialogName(b).
     */
    public AbstractPermission withRegisterName(String name) {
     mRegisteredName=name;
     return this;
    }

    public AbstractPermission withDialogName( String name) {
        mAppDialogPermission=name;
        return this;
    }

    public AbstractPermission withSuperPermission(String name) {
        mSuperPermissionName=name;
        return this;
    }

    /**
     * 是否申请了注册，才真实的申请权限
     */
    public AbstractPermission rejectWhenNotRegisted(boolean isRejectNotRegister) {
        mRejectWhenNotRegisted = isRejectNotRegister;
        return this;
    }

    public AbstractPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String desc) {
        mGuard = guard;
        mName = name;
        mDesc = desc;
        // The registered name and the dialog name both start equal to mName, so they differ only
        // after withRegisterName or withDialogName; the super-permission name has no default and
        // stays null.
        mAppDialogPermission = mRegisteredName = mName;
    }

    @NonNull
    public String getDesc() {
        return mDesc;
    }

    /**
     * 系统权限是否获取
     */
    public abstract boolean isSysGranted(boolean isCacheMode);

    public abstract boolean sysShouldShowRequestPermissionRationale();

    public abstract String[] getAndroidPermissions();

    @Override
    @NonNull
    public String toString() {
        return "AbstractPermission{" + "mName='" + mName + '\'' + '}';
    }
}
