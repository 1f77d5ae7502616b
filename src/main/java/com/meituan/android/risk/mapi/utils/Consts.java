/*
 * Holds the fixed value that makeRiskUrl writes as the csecplatform query parameter.
 */
package com.meituan.android.risk.mapi.utils;

public class Consts {
    public static final String PLATFORM = "1";
}
