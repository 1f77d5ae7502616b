/*
 * Treats two floats as equal when they differ by less than 1E-8.
 */
package com.dianping.horaitv.utils;

public class FloatUtil {
    public static boolean equal(float a, float b) {
        double accuracy = 1E-8;
        return Math.abs(a - b) < accuracy;
    }
}
