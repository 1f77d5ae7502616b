// Stand-in for the native request-signing guard (com.meituan.android.common.mtguard.MTGuard): the
// native signer is not rebuilt, so requests get no signature headers, there is no user
// identification and no remote risk config.
package com.meituan.android.common.mtguard;

import java.util.Collections;
import java.util.Map;

public class MTGuard {

    public static Map<String, String> requestSignatureForBabelV4(String method, String url, String userAgent,
                                                                 String contentEncoding, String contentType, byte[] body) {
        return Collections.emptyMap();
    }

    public static byte[] userIdentification() {
        return null;
    }

    public static String getRiskConfig() {
        return null;
    }
}
