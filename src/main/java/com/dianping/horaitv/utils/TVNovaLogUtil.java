package com.dianping.horaitv.utils;

/**
 * The app's name for the code-log helper; the logging itself is the LAN module's
 * {@link com.dianping.horai.locallan.connect.TVNovaLogUtil}.
 */
public class TVNovaLogUtil extends com.dianping.horai.locallan.connect.TVNovaLogUtil {
}
