/*
 * Contract that follows five android.content.pm.PackageManager queries about installed apps and
 * intent resolution.
 */
package com.meituan.android.privacy.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.util.List;

/**
 * Guarded PackageManager as the privacy layer hands it out (DefPackageManager is its default).
 */
public interface MtPackageManager {

    /**
     * May return null when the package has no launcher activity.
     */
    Intent getLaunchIntentForPackage(@NonNull String packageName);

    /**
     * flags are PackageManager GET_ bits, such as GET_META_DATA, that select extra fields.
     */
    List<PackageInfo> getInstalledPackages(int flags);

    List<ApplicationInfo> getInstalledApplications(int flags);

    List<ResolveInfo> queryIntentActivities(@NonNull Intent intent, int flags);

    /**
     * specifics are resolved first, ahead of the general matches; the caller component is left out
     * of the results.
     */
    List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName caller, @Nullable Intent[] specifics, @NonNull Intent intent, int flags);
}
