package com.sankuai.meituan.retrofit2.raw;

import android.support.annotation.Nullable;

/**
 * WebSocket事件回调
 *
 */
public abstract class WebSocketListener {
    /** 通信建立成功 */
    public void onOpen(WebSocket webSocket, RawResponse response) {
    }

    /** 收到字符串数据 */
    public void onMessage(WebSocket webSocket, String text) {
    }

    /** 收到字节数据 */
    public void onMessage(WebSocket webSocket, byte[] bytes) {
    }

    /** 通信正在关闭 */
    public void onClosing(WebSocket webSocket, int code, String reason) {
    }

    /** 通信已关闭 */
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    /** 通信出错时回调，response可能为null */
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable RawResponse response) {
    }
}
