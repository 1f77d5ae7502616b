// Stand-in for the maker's common utils (com.sankuai.ng.commonutils): the string helpers its callers use.
package com.sankuai.ng.commonutils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
