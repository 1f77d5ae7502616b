/*
 * Callback reporting whether setup succeeded, with a message and an ip.
 */
package com.meituan.diancan.nbconnect.core;

/**
 * 服务初始化结果
 */
public interface OnInitStateListener {
    void onInit(boolean isSuccess, String msg, String ip);
}
