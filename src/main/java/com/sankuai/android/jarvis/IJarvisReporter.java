/*
 * Callback that receives collected statistics as a string-keyed map.
 */
package com.sankuai.android.jarvis;

import java.util.Map;

public interface IJarvisReporter {
    void report(Map<String, Object> statistics);
}
