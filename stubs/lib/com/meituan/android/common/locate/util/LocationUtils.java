// Stand-in for the location SDK's fingerprint (com.meituan.android.common.locate.util): a TV board
// has no location source, so the fingerprint is an empty JSON object.
package com.meituan.android.common.locate.util;

public class LocationUtils {
    public static String getLocationFingerprint(int type) {
        return "{}";
    }
}
