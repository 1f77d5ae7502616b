// Stand-in for the mtnb JS-bridge library: showing a page's confirm dialog.
package com.meituan.android.mtnb.system;

import android.content.DialogInterface;

public interface OnConfirmListener {
    void onConfirm(ConfirmMessage confirmMessage, DialogInterface.OnClickListener successCallback,
                   DialogInterface.OnClickListener failCallback);
}
