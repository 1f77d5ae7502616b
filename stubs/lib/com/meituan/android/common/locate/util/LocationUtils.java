// Stand-in for the location SDK's fingerprint (com.meituan.android.common.locate.util): a TV board
// has no location source, so the fingerprint is an empty JSON object.
package com.meituan.android.common.locate.util;

public class LocationUtils {
    public static String getLocationFingerprint(int type) {
        return "{}";
    }

    /** Whether the location has a latitude and longitude on the globe, other than 0,0. */
    public static boolean isValidLatLon(android.location.Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0);
    }
}
