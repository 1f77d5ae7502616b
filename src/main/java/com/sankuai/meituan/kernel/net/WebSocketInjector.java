package com.sankuai.meituan.kernel.net;

/**
 * What a caller hands to INetFactory.getWebSocketFactory.
 */
public interface WebSocketInjector {
}
