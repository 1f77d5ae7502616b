// Stand-in for the device-fingerprint SDK (com.meituan.android.common.dfingerprint): content types
// it names.
package com.meituan.android.common.dfingerprint.network;

public enum ContentType {
    application_json
}
