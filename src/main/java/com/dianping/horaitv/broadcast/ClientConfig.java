/*
 * Keeps one process-wide integer in a static field, shared by every caller through static
 * accessors.
 */
package com.dianping.horaitv.broadcast;

/**
 * desc 服务器配置的基本信息
 */
public class ClientConfig {
    private static int askFunc;

    public static int getAskFunc() {
        return askFunc;
    }

    public static void setAskFunc(int askFunc) {
        ClientConfig.askFunc = askFunc;
    }
}
