/*
 * Carries a log type, a log scene and a map of logged values.
 */
package com.meituan.android.clipboard.reporter;

import java.util.Map;

public class ReportData {

    public String logType;
    public String logScene;
    public Map<String, Object> logMap;
}
