// Stand-in for the mtnb JS-bridge library: a message a page publishes.
package com.meituan.android.mtnb.message;

public interface OnPublishMessageListener {
    void onPublishMessage(String msgName, Object message);
}
