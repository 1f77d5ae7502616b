// Stand-in for the device-fingerprint SDK's configs (com.meituan.android.common.dfingerprint): the
// MIME name of a content type.
package com.meituan.android.common.dfingerprint;

import com.meituan.android.common.dfingerprint.network.ContentType;

public class DFPConfigs {
    public static String getContentType(ContentType type) {
        return type.name().replace('_', '/');
    }
}
