package com.dianping.dataservice.mapi.utils;

/**
 * Folds the mapi domains onto the one the requests are sent to. With a single mapi host
 * (horai.mapi.host), every URL already names it and stays as it is.
 */
public class DomainMergeUtils {
    public static String mergeDomain(String url) {
        return url;
    }
}
