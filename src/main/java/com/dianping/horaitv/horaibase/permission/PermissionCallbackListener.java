/*
 * Callback that delivers a permission check's request code, requested permissions and
 * per-permission results.
 */
package com.dianping.horaitv.horaibase.permission;

public interface PermissionCallbackListener {

    void onPermissionCheckCallback(int permiss_code, String[] permiss, int[] result);
}
