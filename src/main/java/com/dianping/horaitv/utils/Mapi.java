package com.dianping.horaitv.utils;

/**
 * Addresses of the mapi server. The hosts come from the system properties "horai.mapi.host" and
 * "horai.mapi.debughost" (used for debug shops; defaults to the first).
 */
public class Mapi {

    public static final String HOST = System.getProperty("horai.mapi.host", "http://127.0.0.1/");

    public static final String HOST_DEBUG = System.getProperty("horai.mapi.debughost", HOST);

    public static final String GET_TV_TABLE_INFO = "queue/gettvtableinfo.bin";
}
