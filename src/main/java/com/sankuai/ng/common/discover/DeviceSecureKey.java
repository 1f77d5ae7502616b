package com.sankuai.ng.common.discover;

/**
 * 局域网发现报文的 RC4 密钥。它不在代码里: 取自系统属性 horai.discover.key, 与 POS 端一致。
 */
final class DeviceSecureKey {

    static String initKey() {
        String key = System.getProperty("horai.discover.key");
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("horai.discover.key is not set");
        }
        return key;
    }
}
