// Stand-in for the mtnb JS-bridge library: showing a page's alert.
package com.meituan.android.mtnb.system;

import android.content.DialogInterface;

public interface OnAlertListener {
    void onAlert(AlertMessage alertMessage, DialogInterface.OnClickListener callback);

    void onAlert(AlertMessage alertMessage);
}
