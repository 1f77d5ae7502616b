// Stand-in for the AndroidAutoSize library's me.jessyan.autosize.AutoSize: scales the density so
// that the screen is as wide, in dp, as the design width the manifest gives in the application
// meta-data "design_width_in_dp"; without it the density stays as it is.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        int designWidth = designWidthInDp(activity);
        if (designWidth > 0) {
            DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            float density = (float) metrics.widthPixels / designWidth;
            float scaledDensity = density * (system.scaledDensity / system.density);
            for (DisplayMetrics m : new DisplayMetrics[]{metrics, activity.getApplication().getResources().getDisplayMetrics()}) {
                m.density = density;
                m.scaledDensity = scaledDensity;
                m.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
            }
        }
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }

    private static int designWidthInDp(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt("design_width_in_dp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
