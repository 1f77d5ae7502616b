// Stand-in for the Horn remote-config SDK's com.meituan.android.common.horn.HornCallback.
package com.meituan.android.common.horn;

public interface HornCallback {
    /** enable: a config was found; result: its text. */
    void onChanged(boolean enable, String result);
}
