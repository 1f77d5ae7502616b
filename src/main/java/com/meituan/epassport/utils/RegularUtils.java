/*
 * Checks a phone number by pattern only; null gives false instead of an exception.
 */
package com.meituan.epassport.utils;

import java.util.regex.Pattern;

public class RegularUtils {
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");

    /**
     * An eleven-digit number starting with 1.
     */
    public static boolean isMobileSimple(String mobile) {
        return mobile != null && MOBILE_SIMPLE.matcher(mobile).matches();
    }
}
