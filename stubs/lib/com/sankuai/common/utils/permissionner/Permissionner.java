// Stand-in for the permission-request helper of the sankuai common utils library
// (com.sankuai.common.utils.permissionner.Permissionner): asks the system through the fragment
// and leaves the result to the fragment's own onRequestPermissionsResult.
package com.sankuai.common.utils.permissionner;

import android.annotation.TargetApi;
import android.os.Build;

public final class Permissionner {

    private Permissionner() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(android.app.Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(android.support.v4.app.Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(android.app.Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onRequestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
    }
}
