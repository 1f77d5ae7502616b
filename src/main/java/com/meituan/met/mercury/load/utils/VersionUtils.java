/*
 * Compares dotted version strings in two ways: compareAppVersion orders segments as text, and
 * checkVersion compares them as integers and reduces the outcome to -1, 0 or 1.
 */
package com.meituan.met.mercury.load.utils;

import android.text.TextUtils;

public class VersionUtils {

    /**
     * Matches three dot-separated digit runs such as 1.2.3.
     */
    public static final String VERSION_PATTERN = "\\d+\\.\\d+\\.\\d+";

    /**
     * The result is a raw difference, not -1/0/1. A null version sorts first. When all shared
     * segments match, the segment-count difference decides, so "1.2" against "1.2.0" gives -1.
     */
    public static int compareAppVersion(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 == null) {
            return -1;
        } else if (version2 == null) {
            return 1;
        }

        String[] part1 = version1.split("\\.");
        String[] part2 = version2.split("\\.");
        int length = Math.min(part1.length, part2.length);

        int result = 0;

        for (int i = 0; i < length; i++) {
            // A longer segment wins before any text comparison, so "10" beats "9" (2 - 1 = 1).
            // Segments of equal length then compare character by character.
            result = part1[i].length() - part2[i].length();
            if (result != 0) {
                return result;
            }
            result = part1[i].compareTo(part2[i]);
            if (result != 0) {
                return result;
            }
        }

        if (result == 0) {
            result = part1.length - part2.length;
        }
        return result;
    }

    /**
     * Empty input or a non-numeric segment yields 0. Extra trailing segments count only when
     * nonzero: "1.2.0" against "1.2" is 0, and "1.2.1" against "1.2" is 1.
     */
    public static int checkVersion(String serverVersion, String appVersion) {
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(appVersion)) {
            return 0;
        }
        try {
            String[] serverParts = serverVersion.split("\\.");
            String[] appParts = appVersion.split("\\.");
            int serverSize = serverParts.length;
            int appSize = appParts.length;
            int diff = 0;
            int minLength = serverSize <= appSize ? serverSize : appSize;
            for (int i = 0; i < minLength; i++) {
                diff = Integer.parseInt(serverParts[i]) - Integer.parseInt(appParts[i]);
                if (diff == 0) {
                    continue;
                }
                return diff > 0 ? 1 : -1;
            }
            if (minLength == serverSize && minLength == appSize) {
                return 0;
            }
            if (minLength < serverSize) {
                for (int i = minLength; i < serverSize; i++) {
                    if (Integer.parseInt(serverParts[i]) > 0) {
                        return 1;
                    }
                }
            } else {
                for (int i = minLength; i < appSize; i++) {
                    if (Integer.parseInt(appParts[i]) > 0) {
                        return -1;
                    }
                }
            }
            return 0;
        } catch (Exception ignore) {
        }
        return 0;
    }


}
