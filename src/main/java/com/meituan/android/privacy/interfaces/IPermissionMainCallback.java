package com.meituan.android.privacy.interfaces;

/**
 * A permission callback that wants its result on the main thread.
 */
public interface IPermissionMainCallback extends IPermissionCallback {
}
