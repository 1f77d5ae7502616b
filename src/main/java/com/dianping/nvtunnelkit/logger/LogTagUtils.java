/*
 * Builds log tags by prefixing one or two segments with a fixed root, joined by slashes.
 */
package com.dianping.nvtunnelkit.logger;

public class LogTagUtils {

    public static final String TAG_DEFAULT = "TunnelKit";

    public static String logTag(String tag) {
        return TAG_DEFAULT + "/" + tag;
    }

    public static String logTag(String parentTag, String tag) {
        return TAG_DEFAULT + "/" + parentTag + "/" + tag;
    }
}
