/*
 * Outcomes of handling a server-initiated push: handled, invalid, or repeated.
 */
package com.dianping.sdk.pike.service;

public enum PikeRrpcPushStatus {
    /**
     * 主动下发处理成功
     */
    OK,
    /**
     * 无效的主动下发
     */
    Invalid,

    /**
     * 重复下发
     */
    Repeat;
}
