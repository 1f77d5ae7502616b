package com.meituan.epassport.constants;

public class BizConstants {
    /** Intent extras of the rebind-phone screen. */
    public static final String INTER_CODE = "inter_code";
    public static final String PHONE_NUM = "phone_num";

    /** Dialling codes the mobile login offers. */
    public static final String[] COUNTRY_ARRAY = {"+86", "+852", "+853", "+886"};
}
