package com.dianping.dataservice.mapi.utils;

/**
 * Tells a text body (an HTML error page, JSON) from a binary archive: text holds no control bytes
 * other than tab, CR and LF.
 */
public class MAPIRespRecognizer {
    public static boolean isText(byte[] body) {
        if (body == null || body.length == 0) {
            return false;
        }
        int n = Math.min(body.length, 512);
        for (int i = 0; i < n; i++) {
            int b = body[i] & 0xff;
            if (b < 0x20 && b != '\t' && b != '\r' && b != '\n') {
                return false;
            }
        }
        return true;
    }
}
