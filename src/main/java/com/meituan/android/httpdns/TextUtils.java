/*
 * Text helpers: emptiness treats null as empty, and equality compares two character sequences by
 * content, with two nulls equal.
 */
package com.meituan.android.httpdns;

public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // The identity check covers two nulls. Two Strings use String.equals, and other types are
        // compared character by character once their lengths match.
        if (a == b) return true;
        if (a != null && b != null) {
            int length = a.length();
            if (length == b.length()) {
                if (a instanceof String && b instanceof String) {
                    return a.equals(b);
                }
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }
}
