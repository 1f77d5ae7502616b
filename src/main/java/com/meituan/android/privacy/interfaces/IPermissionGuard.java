package com.meituan.android.privacy.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The permission guard a business asks before it touches a guarded system service. A result code
 * above 0 grants; 0 and below refuse and tell why.
 */
public interface IPermissionGuard {

    int checkPermission(@Nullable Context context, String permissionId, String businessId);

    void checkPermissionAsync(@Nullable Context context, String permissionId, String businessId, @NonNull IPermissionCallback callback);

    void requestPermission(@NonNull Activity activity, String permissionId, String businessId, IPermissionCallback callback);

    void registerPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback);

    void unregisterPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback);

    boolean isPrivacyMode(@NonNull Context context);

    void setPrivacyMode(@NonNull Context context, boolean privacyOn);

    boolean registerPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener);

    void unregisterPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener);
}
