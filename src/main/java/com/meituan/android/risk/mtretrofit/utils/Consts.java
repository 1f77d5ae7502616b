/*
 * Header names and fixed values shared by the risk request code, with each forbid header kept in
 * both lower-case and upper-case spellings.
 */
package com.meituan.android.risk.mtretrofit.utils;

/**
 * mtgsig异常字段
 */
public class Consts {

    public static final String LOWER_FORBID_REASON = "x-forbid-reason";
    public static final String UPPER_FORBID_REASON = "X-Forbid-Reason";

    public static final String LOWER_MTGSIG_FAIL = "x-ufe-forbidden";
    public static final String UPPER_MTGSIG_FAIL = "X-UFE-Forbidden";

    public static final String M_SHARK_DURATION = "M-SHARK-DURATION";

    /**
     * Written as the csecplatform query value by makeRiskUrl.
     */
    public static final String PLATFORM = "1";

}
