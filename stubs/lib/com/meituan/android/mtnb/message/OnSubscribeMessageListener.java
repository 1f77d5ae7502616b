// Stand-in for the mtnb JS-bridge library: a page subscribing to a screen event.
package com.meituan.android.mtnb.message;

public interface OnSubscribeMessageListener {
    void onSubscribeMessage(String msgName, String response);
}
