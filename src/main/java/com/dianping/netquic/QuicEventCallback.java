/*
 * Declares six event type codes and the single callback method, which receives an event type and a
 * stream ID.
 */
package com.dianping.netquic;

/**
 * 事件回调
 */

public interface QuicEventCallback {

	int QUIC_EVENT_CONN_ERROR = 0;
	int QUIC_EVENT_CONN_WRITABLE = 1;
	int QUIC_EVENT_CONN_CLOSED = 2;
	int QUIC_EVENT_READ_DATA = 3;
	int QUIC_EVENT_CRYPTO_COMPLETE = 4;
	int QUIC_EVENT_CONN_MIGRATE = 5;

	void processQuicEvent(final int type, final int streamID);
}
