/*
 * A single-method logging sink; DEFAULT prints prefixed messages to standard output only while the
 * base config enables debug.
 */
package com.meituan.android.httpdns;

public interface Logger {
    void log(String msg);

    // 默认在Debug模式时打印日志
    Logger DEFAULT = new Logger() {
        @Override
        public void log(String msg) {
            if (HttpDnsBaseConfig.getInstance().enableDebug()) {
                System.out.println("HttpDnsService: " + msg);
            }
        }
    };
}
