/*
 * Puts a header into a mutable map, keeping an existing value for the same name unless replace is
 * true; a null map is ignored.
 */
package com.dianping.dataservice.mapi.utils;

import java.util.HashMap;

public class HeaderUtils {

    public static void addHeader(HashMap<String, String> headers, String name, String value, boolean replace) {
        if(headers == null) {
            return;
        } else if (replace || !headers.containsKey(name)) {
            headers.put(name, value);
        }
    }

}
