// Stand-in for the mtnb JS-bridge library: a page ending a subscription.
package com.meituan.android.mtnb.message;

public interface OnUnsubscribeMessageListener {
    boolean onUnsubscribeMessage(String msgName, String response);
}
