// Stand-in for the mtnb JS-bridge library: the user the page asks about.
package com.meituan.android.mtnb.account;

public interface OnGetUserInfoListener {
    String getMUserId();

    String getUuid();
}
