/*
 * Passes package and intent queries to the context's PackageManager under the MtPackageManager
 * interface. When the context given is null the manager stays null. Each method then answers
 * without a platform call: null for the launch intent and an empty list for every query.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtPackageManager;

import java.util.Collections;
import java.util.List;

public class DefPackageManager implements MtPackageManager {

    /**
     * Null only when the wrapper was built with a null context.
     */
    private PackageManager pm;

    public DefPackageManager(Context context, String appKey) {
        if (context != null) {
            pm = context.getPackageManager();
        }
    }

    @Nullable
    @Override
    public Intent getLaunchIntentForPackage(@NonNull String packageName) {
        if (pm == null) {
            return null;
        }
        return pm.getLaunchIntentForPackage(packageName);
    }

    @NonNull
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        if (pm == null) {
            // Collections.emptyList is shared and immutable, so callers must not add to this
            // fallback list.
            return Collections.emptyList();
        }
        return pm.getInstalledPackages(flags);
    }

    @NonNull
    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        if (pm == null) {
            return Collections.emptyList();
        }
        return pm.getInstalledApplications(flags);
    }

    @NonNull
    @Override
    public List<ResolveInfo> queryIntentActivities(@NonNull Intent intent, int flags) {
        if (pm == null) {
            return Collections.emptyList();
        }
        return pm.queryIntentActivities(intent, flags);
    }

    @NonNull
    @Override
    public List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName caller, @Nullable Intent[] specifics,
                                                        @NonNull Intent intent, int flags) {
        if (pm == null) {
            return Collections.emptyList();
        }
        return pm.queryIntentActivityOptions(caller, specifics, intent, flags);
    }
}
