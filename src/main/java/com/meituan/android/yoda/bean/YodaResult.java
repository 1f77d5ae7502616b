package com.meituan.android.yoda.bean;

import java.util.Map;

/**
 * Answer of the verification server: its data fields by name.
 */
public class YodaResult {
    public Map<String, Object> data;
}
