package com.meituan.epassport.utils;

/**
 * Whether the passport SDK logs; set from the host's parameters at install.
 */
public class ELog {
    public static boolean LOG_DEBUG = false;
}
