// Stand-in for the mtnb JS-bridge library: the device fingerprint a page asks for.
package com.meituan.android.mtnb.fingerprint;

public interface OnGetFingerprintListener {
    String onGetFingerprint();
}
